/*
 * Seven theme colors; as a data class, equal themes compare equal, so the StateFlow skips an
 * identical update.
 */
package com.allavia.radioapps.ui.compose.theme

import androidx.compose.ui.graphics.Color

data class ColorTheme(
    val barColor: Color,
    val barIconColor: Color,
    val backgroundColor:Color,
    val foregroundColor:Color,
    val errorMessageBackground: Color,
    val messageBackground: Color,
    val messageText: Color
)
