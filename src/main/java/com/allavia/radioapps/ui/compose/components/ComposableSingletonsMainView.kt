/*
 * Provides four composable lambdas that take a navigation back-stack entry and each render one
 * screen with no arguments. Their shape suits destination content in a navigation graph.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/** ************************************************************
 * ComposableSingletonsMainView
 ************************************************************ */
@Suppress("ClassName")
internal object ComposableSingletonsMainViewKt {
  /**
   * The entry parameter is ignored, because the screen needs nothing from the back stack.
   */
  val aboutScreen: @Composable() (it: NavBackStackEntry) -> Unit = {
    AboutView()
  }

  val powerHelpScreen: @Composable() (it: NavBackStackEntry) -> Unit = {
    PowerHelpView()
  }

  val settingsScreen: @Composable() (it: NavBackStackEntry) -> Unit = {
    SettingsView()
  }

  val newsScreen: @Composable() (it: NavBackStackEntry) -> Unit = {
    NewsView()
  }
}
