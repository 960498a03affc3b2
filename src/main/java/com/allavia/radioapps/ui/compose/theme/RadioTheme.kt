/*
 * Wraps content in a MaterialTheme whose light palette follows AppTheme's color flow. Bar colors
 * map to primary and primaryVariant, foreground maps to secondary, and background fills both
 * background and surface.
 */
package com.allavia.radioapps.ui.compose.theme

import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

/**
 * Builds the same mapping from appColorTheme directly, so it needs setAppTheme to have run.
 */
private fun ColorPalette(): Colors {
    return lightColors(
        primary = AppTheme.appColorTheme.barColor,
        primaryVariant = AppTheme.appColorTheme.barIconColor,
        secondary = AppTheme.appColorTheme.foregroundColor,
        background = AppTheme.appColorTheme.backgroundColor,
        surface = AppTheme.appColorTheme.backgroundColor,
        error = AppTheme.appColorTheme.errorMessageBackground,
    )
}

@Composable
fun RadioTheme(
    content: @Composable () -> Unit
) {
    ColorPalette()

    // collectAsState recomposes this function whenever setAppTheme publishes, which rebuilds the
    // palette.
    val themeColors by AppTheme.stateColorTheme.collectAsState()
    val colorTheme = lightColors(
        primary = themeColors.barColor,
        primaryVariant = themeColors.barIconColor,
        secondary = themeColors.foregroundColor,
        background = themeColors.backgroundColor,
        surface = themeColors.backgroundColor,
        error = themeColors.errorMessageBackground,
    )

    MaterialTheme(
        colors = colorTheme,
        typography = AppTheme.appTypography,
        content = content
    )
}
