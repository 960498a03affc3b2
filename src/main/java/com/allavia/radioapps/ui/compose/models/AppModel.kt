package com.allavia.radioapps.ui.compose.models

/**
 * Created once and shared by every caller. It is not tied to any screen's lifecycle.
 */
val model = AppViewModel()
