/*
 * Renders a song-request form whose content depends on the shared model's user details. While
 * those details are not defined, only a clickable settings prompt appears, and it calls
 * clickSettings. Once they are defined, the form shows a message field, a switch that reveals
 * artist and track fields, error rows and a send button. The button appears only when the form is
 * valid and the model is not sending. Tapping it passes the text to model.sendRequest, clears the
 * three fields and navigates to the Listen route when a controller was supplied.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.allavia.radioapps.R
import com.allavia.radioapps.ui.compose.form.ErrorRow
import com.allavia.radioapps.ui.compose.form.LabelRow
import com.allavia.radioapps.ui.compose.form.TextFieldRow
import com.allavia.radioapps.ui.compose.models.Screen
import com.allavia.radioapps.ui.compose.models.model
import com.allavia.radioapps.ui.compose.theme.AppTheme

@Composable
fun RequestView(controller: NavHostController? = null, clickSettings: () -> Unit) {
    // The three field states are held with remember, so they survive recomposition but not a
    // configuration change or leaving the composition.
    val msg = remember { mutableStateOf(TextFieldValue("")) }
    val track = remember { mutableStateOf(TextFieldValue("")) }
    val artist = remember { mutableStateOf(TextFieldValue("")) }
    // Reading .value from collectAsState recomposes this view whenever the model emits new user
    // details or a new sending flag.
    val userDetails = model.userDetails.collectAsState().value
    val includeTrackDetails = remember { mutableStateOf(false) }
    // While this flag is true the send button is left out of the composition, so it cannot be
    // tapped again until the model clears the flag.
    val isSending = model.sendingRequest.collectAsState().value
    Column(modifier = Modifier.padding(5.dp), content = {
        if (!userDetails.isDefined()) {
            LabelRow(
                stringResource(id = R.string.title_settings),
                stringResource(id = R.string.request_set_settings),
                modifier = Modifier.clickable(onClick = { clickSettings() })
            )
        }
        if (userDetails.isDefined()) {
            TextFieldRow(stringResource(id = R.string.request_enter_message_row_title),
                state = msg,
                onValueChange = {})
            // isNullOrBlank also treats whitespace-only text as missing, so a message of "   "
            // keeps this error visible and the button hidden.
            ErrorRow(stringResource(id = R.string.request_no_message_message), isVisible = msg.value.text.isNullOrBlank())
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp),
                content = {
                    Text(
                        modifier = Modifier.padding(5.dp),
                        text = stringResource(id = R.string.request_switch_row),
                        style = MaterialTheme.typography.subtitle1,
                    )
                    Spacer(Modifier.weight(1f))
                    Switch(
                        checked = includeTrackDetails.value,
                        onCheckedChange = {
                            includeTrackDetails.value = it
                        },
                        colors = SwitchDefaults.colors(
                            uncheckedThumbColor = MaterialTheme.colors.primary,
                            checkedThumbColor = MaterialTheme.colors.primary,
                            checkedTrackColor = MaterialTheme.colors.primary,
                            uncheckedTrackColor = MaterialTheme.colors.primary,
                            uncheckedTrackAlpha = .25f
                        )
                    )
                })
            // When the switch is off, the artist and track fields are hidden but keep their text,
            // and the send click passes empty ones to sendRequest.
            if (includeTrackDetails.value) {
                TextFieldRow(stringResource(id = R.string.request_artist_row_title),
                    state = artist,
                    onValueChange = {})
                TextFieldRow(stringResource(id = R.string.request_track_row_title),
                    state = track,
                    onValueChange = {})
                // The includeTrackDetails check inside isVisible is always true here, because this
                // row only composes inside the switch's if block.
                ErrorRow(
                    stringResource(id = R.string.request_no_artist_track_message),
                    isVisible = includeTrackDetails.value && (track.value.text.isNullOrBlank() || artist.value.text.isNullOrBlank())
                )
            }
            // This condition repeats the two error-row conditions and adds the sending flag. For
            // example, with message "hi", the switch on, artist "A" and track empty, the last term
            // is true, so the button is hidden while the track error shows.
            if (!isSending && !msg.value.text.isNullOrBlank() && !(includeTrackDetails.value && (track.value.text.isNullOrBlank() || artist.value.text.isNullOrBlank()))) {
                // Placed after the fields in the Column, the button row appears below them,
                // centred across the full width.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier.fillMaxWidth(),
                    content = {
                        Button(
                            onClick = {
                                model.sendRequest(msg.value.text, if (includeTrackDetails.value) artist.value.text else "", if (includeTrackDetails.value) track.value.text else "")
                                msg.value = TextFieldValue("")
                                artist.value = TextFieldValue("")
                                track.value = TextFieldValue("")
                                controller?.let {
                                    // With the default null controller, a send only clears the
                                    // fields and the view stays on screen.
                                    Navigate(
                                        controller = controller,
                                        route = Screen.Listen.route
                                    )
                                }
                            },
                            colors = AppTheme.buttonColors(),
                            content = {
                                Text(
                                    text = stringResource(
                                        id = R.string.request_send_request_button
                                    ),
                                )
                            })
                    }
                )
            }
        }
    })
}
