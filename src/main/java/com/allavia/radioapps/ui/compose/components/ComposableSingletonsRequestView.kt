/*
 * Holds a single row-scoped composable lambda that draws the request submit label, so a button can
 * take it as its content slot.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.allavia.radioapps.R

/** ************************************************************
 * ComposableSingletonsRequestView
 ************************************************************ */
@Suppress("ClassName")
internal object ComposableSingletonsRequestViewKt {
  /**
   * The RowScope receiver matches a button's content slot, and the text uses the theme's primary
   * variant colour.
   */
  val submitLabel: @Composable() RowScope.() -> Unit = {
    Text(text = stringResource(R.string.request_submit_title), color = MaterialTheme.colors.primaryVariant)
  }
}
