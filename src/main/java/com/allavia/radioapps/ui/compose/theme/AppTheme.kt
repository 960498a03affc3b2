/*
 * Holds the app's colors and typography in shared companion state. setAppTheme converts a
 * RadioService's color values into a ColorTheme, stores it and publishes it through a StateFlow
 * that composables collect. The lateinit fields are set only by setAppTheme, so it must run before
 * buttonColors or any other reader.
 */
package com.allavia.radioapps.ui.compose.theme

import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.allavia.radioapps.service.RadioService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AppTheme {
    companion object {
        /**
         * Starts with fixed defaults so collectors get a value even before setAppTheme runs.
         */
        private val _stateColorTheme = MutableStateFlow(
            ColorTheme(
                barColor = Color.Black,
                barIconColor = Color.Blue,
                backgroundColor = Color.White,
                foregroundColor = Color.Black,
                errorMessageBackground = Color.Red,
                messageBackground = Color.Green,
                messageText = Color.White
            )
        )
        val stateColorTheme: StateFlow<ColorTheme> = _stateColorTheme.asStateFlow()

        /**
         * Unset until setAppTheme; reading either field earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appColorTheme: ColorTheme
        lateinit var appTypography: Typography

        @Composable
        fun buttonColors(): ButtonColors {
            return ButtonDefaults.buttonColors(
                backgroundColor = appColorTheme.barColor,
                contentColor = appColorTheme.barIconColor
            )
        }

        fun setAppTheme(service: RadioService) {
            // Color(Int) reads each service value as packed ARGB; the three message colors stay
            // fixed whatever the service supplies.
            appColorTheme = ColorTheme(
                barColor = Color(service.barColor),
                barIconColor = Color(service.barIconColor),
                backgroundColor = Color(service.backgroundColor),
                foregroundColor = Color(service.foregroundColor),
                errorMessageBackground = Color.Red,
                messageBackground = Color.Green,
                messageText = Color.White
            )
            // Publishing after the assignment keeps the flow equal to appColorTheme, and
            // collectors recompose with the new colors.
            _stateColorTheme.value = appColorTheme
            appTypography = typography
        }
    }
}
