package com.allavia.radioapps.ui.compose.models

/**
 * Created once and shared by every getModel caller. It is not tied to any screen's lifecycle.
 */
private val model = AppViewModel()

fun getModel(): com.allavia.radioapps.ui.compose.models.AppViewModel {
    return model
}
