/*
 * Builds a scrollable settings screen with an app section (privacy row and three editable user
 * fields), a feedback section, an optional substation picker and a hidden station section. Field
 * edits go from local TextFieldValue states into the shared `model` through its setters. After
 * each write, the code reads `model.userDetails` back so the hidden section can appear. The
 * privacy alert is driven by the model's `showDialog` flow, so any caller of `setShowDialog` can
 * open or close it. The feedback dialog uses a flag kept inside its own composable.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.allavia.radioapps.R
import com.allavia.radioapps.remoteform.ui.views.FormControllerView
import com.allavia.radioapps.ui.compose.form.HeaderRow
import com.allavia.radioapps.ui.compose.form.LabelRow
import com.allavia.radioapps.ui.compose.form.TextFieldRow
import com.allavia.radioapps.ui.compose.models.AppViewModel
import com.allavia.radioapps.ui.compose.models.model
import com.allavia.radioapps.utility.AppDefaults

@Composable
fun SettingsView() {

    // These field states are seeded from the model only once, because `remember` keeps them across
    // recompositions, so a later change to the model's values does not refresh the text while this
    // screen stays composed.
    val userName = remember { mutableStateOf(TextFieldValue(model.userName)) }
    val userNickname = remember { mutableStateOf(TextFieldValue(model.userNickname)) }
    val userNumber = remember { mutableStateOf(TextFieldValue(model.userNumber)) }

    // This flag is a local copy, so every field below must re-read it after writing to the model.
    val isEasterEggEnabled =
        remember { mutableStateOf(model.userDetails.value.isEasterEggEnabled) }

    // Collecting the flow makes this screen recompose whenever the model changes its dialog value,
    // which is the only way the privacy alert below is shown or removed.
    val showDialog by model.showDialog.collectAsState()

    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HeaderRow(stringResource(R.string.settings_app_section_title))

        // The empty value string leaves just the title and an info-circle accessory; a tap sets
        // the model's dialog to privacy instead of toggling any local flag.
        LabelRow(
            stringResource(R.string.settings_privacy_row_title),
            "",
            accessoryId = R.string.fa_info_circle,
            modifier = Modifier.clickable { model.setShowDialog(AppViewModel.Dialogs.privacy) })

        if (showDialog == AppViewModel.Dialogs.privacy) {
            privacyAlert()
        }

        TextFieldRow(
            stringResource(R.string.settings_user_name_row_title),
            userName
        ) {
            // The callback reads the text from the shared field state rather than from a callback
            // argument, so the state must already hold the edited text when TextFieldRow invokes
            // it.
            model.setUserName(userName.value.text)
            isEasterEggEnabled.value =
                model.userDetails.value.isEasterEggEnabled
        }

        TextFieldRow(
            stringResource(R.string.settings_user_nickname_row_title),
            userNickname
        ) {
            model.setUserNickname(userNickname.value.text)
            isEasterEggEnabled.value =
                model.userDetails.value.isEasterEggEnabled
        }

        TextFieldRow(
            stringResource(R.string.settings_phone_number_row_title),
            userNumber
        ) {
            model.setUserNumber(userNumber.value.text)
            isEasterEggEnabled.value =
                model.userDetails.value.isEasterEggEnabled
        }

        feedbackSectionView()

        // prevent displaying a substation when there is only one item
        subStationSectionView()

        // The model can enable the flag by some other path, but that only shows here after one of
        // the three field callbacks above copies the flag back.
        if (isEasterEggEnabled.value) {
            EasterEggView()
        }
    }
}

@Composable
fun EasterEggView() {

    val stationUserName = remember {
        mutableStateOf(
            TextFieldValue(
                AppDefaults.useStation
            )
        )
    }
    // The switch state is seeded once from AppDefaults.useDebug; the switch writes each change
    // both to AppDefaults and to this state so it redraws with the new value.
    val state = remember { mutableStateOf(AppDefaults.useDebug) }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HeaderRow(stringResource(R.string.settings_station_section))
        Text(
            text = stringResource(R.string.settings_station_update_text),
            modifier = Modifier.padding(5.dp),
            style = MaterialTheme.typography.caption,
        )
        Row(
            modifier = Modifier.padding(5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(stringResource(R.string.settings_use_debug_row))
            // As the only weighted child in the row, this spacer takes all free width and pushes
            // the switch to the row's end.
            Spacer(modifier = Modifier.weight(2f))
            Switch(
                checked = state.value,
                onCheckedChange = {
                    AppDefaults.setUseDebug(it)
                    state.value = it
                }
            )
        }
        TextFieldRow(
            title = stringResource(R.string.settings_station_row),
            state = stationUserName,
        ) { newValue ->
            stationUserName.value = stationUserName.value.copy(text = newValue)
            // Unlike the user fields above, this callback copies the new text into the field state
            // itself, then stores it in AppDefaults.useStation on every call.
            AppDefaults.useStation = newValue
        }

        Row(
            modifier = Modifier.padding(
                horizontal = 0.dp,
                vertical = 0.dp
            ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Equal 1f spacers on both sides split the free width evenly, which centres the update
            // button.
            Spacer(modifier = Modifier.weight(1f))
            TextButton(
                onClick = {
                    model.updateStation()
                }
            ) {
                Text(text = stringResource(R.string.settings_update_button))
            }
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * The feedback dialog is controlled by a flag local to this composable. Tapping the row sets the
 * flag, and DialogView is composed only while it is true. Both the dialog's cancel action and the
 * form's completion callback clear the flag again.
 */
@Composable
fun feedbackSectionView() {

    var showFeedback by remember { mutableStateOf(false) }

    if (showFeedback) {
        DialogView(
            title = stringResource(R.string.feedback_row),
            onCancel = { showFeedback = false },
        ) {
            // The trailing lambda is the form's completion callback; clearing the flag removes the
            // whole dialog on the next recomposition.
            FormControllerView("feedback") { showFeedback = false }
        }
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HeaderRow(stringResource(R.string.feedback_section))

        LabelRow(
            stringResource(R.string.feedback_row),
            "",
            modifier = Modifier.clickable {
                showFeedback = true
            })
    }
}

/**
 * The section is skipped entirely when the collected list has zero or one entries. Otherwise every
 * substation gets a row, and tapping a row passes that substation to `model.setActive`. The check
 * mark follows whatever `activeSubstation` emits next.
 */
@Composable
fun subStationSectionView() {

    val subStations = model.substations.collectAsState().value
    if (subStations.count() <= 1) {
        return
    }

    val active = model.activeSubstation.collectAsState().value

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HeaderRow(stringResource(R.string.settings_substation_section_title))

        subStations.forEach { substation ->
            LabelRow(
                substation.stationName ?: "no name",
                "",
                accessoryId = if (active == null || active.substationId != substation.substationId) {
                    0
                } else {
                    R.string.fa_check
                },
                modifier = Modifier.clickable { model.setActive(substation) }
            )
        }
    }
}

/**
 * Both the outside-dismiss handler and the OK button set the model's dialog to none, which removes
 * this alert because SettingsView composes it only while privacy is set.
 */
@Composable
fun privacyAlert() {
    AlertDialog(
        onDismissRequest = { model.setShowDialog(AppViewModel.Dialogs.none) },
        buttons = {
            Button(
                onClick = { model.setShowDialog(AppViewModel.Dialogs.none) }
            ) {
                Text(stringResource(R.string.settings_privacy_ok))
            }
        },
        title = {
            Text(stringResource(R.string.settings_privacy_title))
        },
        text = {
            Column(
            ) {
                // Each of the three lines sits in its own column with 10dp start, end and bottom
                // padding and no top padding, so the 10dp gaps come from the bottom padding.
                Column(
                    modifier = Modifier.padding(
                        top = 0.dp,
                        end = 10.dp,
                        start = 10.dp,
                        bottom = 10.dp
                    ),
                ) {
                    Text(stringResource(R.string.settings_privacy_line_1))
                }
                Column(
                    modifier = Modifier.padding(
                        top = 0.dp,
                        end = 10.dp,
                        start = 10.dp,
                        bottom = 10.dp
                    ),
                ) {

                    Text(stringResource(R.string.settings_privacy_line_2))
                }
                Column(
                    modifier = Modifier.padding(
                        top = 0.dp,
                        end = 10.dp,
                        start = 10.dp,
                        bottom = 10.dp
                    ),
                ) {
                    Text(stringResource(R.string.settings_privacy_line_3))
                }
            }
        }
    )
}
