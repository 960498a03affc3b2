/*
 * Keeps a single composable lambda that shows the localized feed selection label as text.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.allavia.radioapps.R

/** ************************************************************
 * ComposableSingletonsListenView
 ************************************************************ */
@Suppress("ClassName")
internal object ComposableSingletonsListenViewKt {
  /**
   * The string resource is resolved at composition time, so the label follows the current locale.
   */
  val feedSelectionLabel: @Composable() () -> Unit = {
    Text(text = stringResource(R.string.listen_feed_selection))
  }
}
