package com.allavia.radioapps.ui.compose.components

/**
 * All fields have defaults, so SnackbarInfo() is empty; a null actionCallback means an action
 * click only hides the snackbar.
 */
data class SnackbarInfo(
    val title: String = "",
    val message: String = "",
    val isCritical: Boolean = false,
    val actionLabel: String = "",
    val actionCallback: (suspend () -> Unit)? = null
)
