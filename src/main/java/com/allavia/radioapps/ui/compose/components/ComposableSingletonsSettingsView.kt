/*
 * Groups composable lambdas for the settings screen: button labels, a cancel button, and the title
 * and message of a privacy alert. The cancel button sets the shared view model's dialog state to
 * none and reuses the cancel label as its content.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.allavia.radioapps.R
import com.allavia.radioapps.ui.compose.models.AppViewModel
import com.allavia.radioapps.ui.compose.models.model

/** ************************************************************
 * ComposableSingletonsSettingsView
 ************************************************************ */
@Suppress("ClassName")
internal object ComposableSingletonsSettingsViewKt {
  val updateButtonLabel: @Composable() RowScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_update_button))
  }

  val cancelLabel: @Composable() RowScope.() -> Unit = {
    Text(text = stringResource(R.string.cancel), color = MaterialTheme.colors.primary)
  }

  /**
   * Clicking writes Dialogs.none to the shared model instead of local state, so anything that
   * reads that model sees the change.
   */
  val cancelButton: @Composable() () -> Unit = {
    TextButton(onClick = {
      model.setShowDialog(AppViewModel.Dialogs.none)
    }, content = cancelLabel)
  }

  val privacyAlertTitle: @Composable() () -> Unit = {
    Text(text = stringResource(R.string.settings_privacy_alert_title))
  }

  val privacyAlertMessage: @Composable() () -> Unit = {
    Text(text = stringResource(R.string.settings_privacy_alert_message))
  }
}
