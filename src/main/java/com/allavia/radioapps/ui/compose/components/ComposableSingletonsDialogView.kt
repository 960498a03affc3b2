/*
 * Holds one shared composable lambda that renders nothing, for callers that need an empty content
 * slot.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.runtime.Composable

/** ************************************************************
 * ComposableSingletonsDialogView
 ************************************************************ */
@Suppress("ClassName")
internal object ComposableSingletonsDialogViewKt {
  val emptyContent: @Composable() () -> Unit = {
  }
}
