/*
 * Lays out a snackbar body: the title and message stacked in a column that takes the row's spare
 * width, then an action button at the end, all in the theme's message-text colour. The button's
 * click handler comes from CustomSnackbarActionClick, which gets the delayedJob reference and the
 * caller's action.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.allavia.radioapps.ui.compose.theme.AppTheme
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

@Composable
fun CustomSnackbarContent(
    modifier: Modifier,
    snackbarInfo: SnackbarInfo,
    delayedJob: Ref.ObjectRef<Job>,
    onActionButtonClick: () -> Unit
) {
    val textColor = AppTheme.appColorTheme.messageText
    Row(modifier = modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(snackbarInfo.title, style = MaterialTheme.typography.subtitle1, color = textColor)
            Text(snackbarInfo.message, style = MaterialTheme.typography.body2, color = textColor)
        }
        // The handler gets the Ref rather than the Job, so at click time it can read whatever Job
        // the reference holds then.
        TextButton(onClick = CustomSnackbarActionClick(delayedJob, onActionButtonClick)) {
            Text(snackbarInfo.actionLabel, color = textColor)
        }
    }
}
