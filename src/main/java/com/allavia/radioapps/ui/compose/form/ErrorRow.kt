/*
 * Shows an error message as padded body2 text. When isVisible is false it emits nothing at all, so
 * the row takes no space in the layout.
 */
package com.allavia.radioapps.ui.compose.form

import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ErrorRow(title: String, isVisible: Boolean) {
    if (isVisible) {
        Text(
            title,
            modifier = Modifier.padding(5.dp),
            style = MaterialTheme.typography.body2
        )
    }
}
