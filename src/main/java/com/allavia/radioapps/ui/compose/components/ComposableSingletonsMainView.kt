package com.allavia.radioapps.ui.compose.components

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/** ************************************************************
 * ComposableSingletonsMainView
 ************************************************************ */
@Suppress("ClassName")
internal object ComposableSingletonsMainViewKt {
  /**
   * Navigation destination bodies; each ignores its back-stack entry, so these screens take no
   * route arguments.
   */
  val `lambda-1`: @Composable() (it: NavBackStackEntry) -> Unit = {
    AboutView()
  }

  val `lambda-2`: @Composable() (it: NavBackStackEntry) -> Unit = {
    PowerHelpView()
  }

  val `lambda-3`: @Composable() (it: NavBackStackEntry) -> Unit = {
    SettingsView()
  }

  val `lambda-4`: @Composable() (it: NavBackStackEntry) -> Unit = {
    NewsView()
  }
}
