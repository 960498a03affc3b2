/*
 * Shared row content for a submit button, showing the localized submit string in white text.
 */
package com.allavia.radioapps.remoteform.ui.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.allavia.radioapps.R

internal val submitLabel: @Composable (RowScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.submit),
        color = Color.White
    )
}
