/*
 * Builds the listen screen from the shared `model` view model's state flows. ListenView shows a
 * player and an optional feed picker when the app is active, or a disabled notice otherwise, and
 * in both cases ends with the ListenButtons row. ListenButtons either shows a row of expanded
 * navigation buttons or, when collapsed, a sponsor summary; sharing is started through a state
 * flag. feedAlert appears while the model's dialog state is feed; picking a feed or dismissing
 * sets the state back to none, and picking also calls setActive.
 */
package com.allavia.radioapps.ui.compose.components

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.navigation.NavHostController
import com.allavia.radioapps.R
import com.allavia.radioapps.media.ExoPlayerService
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.model.StationInfo
import com.allavia.radioapps.ui.compose.models.AppViewModel
import com.allavia.radioapps.ui.compose.models.Screen
import com.allavia.radioapps.ui.compose.models.model
import com.allavia.radioapps.ui.compose.theme.AppTheme

@Composable
fun ListenView(
    serviceData: LiveData<ExoPlayerService?>,
    owner: LifecycleOwner,
    controller: NavHostController
) {

    val dialog = model.showDialog.collectAsState()
    val activeSubstation = model.activeSubstation.collectAsState()
    val substations = model.substations.collectAsState()
    val isActive = model.isActive.collectAsState()

    // The dialog sits outside the Column and depends only on model state, so setting it to none
    // from feedAlert removes it on the next recomposition.
    if (dialog.value == AppViewModel.Dialogs.feed) {

        feedAlert(substations = substations.value)
    }

    Column(
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        if (isActive.value) {
            PlayView(serviceData, owner, modifier = Modifier.height(160.dp))

            // The picker button is offered only when there is a real choice: with one substation
            // (size 1) or none, no button is drawn.
            if (substations.value.size > 1) {
                Button(
                    onClick = {
                        model.setShowDialog(AppViewModel.Dialogs.feed)
                    },
                    colors = AppTheme.buttonColors()
                ) {
                    // When no substation is active yet, the label falls back to the select-feed
                    // prompt.
                    Text(
                        activeSubstation.value?.stationName ?: stringResource(R.string.listen_select_feed)
                    )
                }
            }
        }
        else {
            Text(
                stringResource(R.string.app_disabled_title),
                style = MaterialTheme.typography.subtitle1
            )
            Text(
                stringResource(R.string.app_disabled_message),
                style = MaterialTheme.typography.body1
            )
        }

        // Spacer pushes the buttons to the bottom of the view
        Spacer(modifier = Modifier.weight(1f))

        ListenButtons(controller)
    }
}

@Composable
fun ListenButtons(controller: NavHostController) {

    // The expanded state is remembered across recompositions but lives only in this composable,
    // not in the model.
    val showButtons = remember { mutableStateOf(false) }
    val website = model.website.collectAsState()
    val sponsor = model.sponsor.collectAsState()
    val dataLoaded = model.dataLoaded.collectAsState()

    val context = LocalContext.current
    // shareTapped is a composable because it reads LocalContext, so a click handler cannot call it
    // directly. The Share click sets this flag, and the next composition runs shareTapped.
    val shareRequested = remember { mutableStateOf(false) }

    if (shareRequested.value) {
        shareTapped(stringResource(R.string.appName))
        // The flag is cleared straight after, so later recompositions do not open the chooser
        // again.
        shareRequested.value = false
    }

    Row(
        Modifier
            .padding(5.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The toggle icon reflects the state: PlayArrow while expanded, ArrowDropDown while
        // collapsed.
        val currentImage = if (showButtons.value) Icons.Filled.PlayArrow else Icons.Filled.ArrowDropDown

        ListenButton(currentImage) {
            showButtons.value = !showButtons.value
        }

        if (showButtons.value) {
            // The Home button is shown only when the model has a non-null website.
            if (website.value != null) {
                ListenButton(Icons.Filled.Home) {
                    // Each expanded button collapses the row before it acts.
                    showButtons.value = false
                    showWebsite(context)
                }
            }
            ListenButton(Icons.Filled.Info) {
                showButtons.value = false
                Navigate(controller, Screen.Info.route)
            }

            // Button for the power screen
            ListenButton(icon = Icons.Default.Warning, onClick = {
                showButtons.value = false
                Navigate(controller, Screen.Power.route)
            })

        } else if (sponsor.value != null && dataLoaded.value)
            // The sponsor summary takes the place of the expanded buttons only when collapsed, a
            // sponsor exists and data is loaded. The `!!` depends on the null check of the same
            // state just above.
            SponsorSummaryView(sponsor.value!!)

        // Share is drawn last in the row whether or not it is expanded.
        ListenButton(Icons.Filled.Share) {
            shareRequested.value = true
        }
    }
}

@Composable
fun SponsorSummaryView(sponsor: StationData.Sponsor) {
    // The whole column is clickable, so tapping either line passes the sponsor to SponsorTapped.
    Column(
        modifier = Modifier.clickable { SponsorTapped(sponsor) },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.sponsored_by_title), style = MaterialTheme.typography.body1)
        Text(sponsor.name, style = MaterialTheme.typography.body1)
    }
}

@Composable
private fun shareTapped(name: String) {
    val sendIntent = Intent(Intent.ACTION_SEND)
    sendIntent.type = "text/plain"
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, name)
    // The name comes from ListenButtons, which passes the appName string resource.
    sendIntent.putExtra(Intent.EXTRA_TEXT, "I'm listening to $name via their app!")
    val context = LocalContext.current
    // createChooser asks the user to pick a target app each time rather than using a default.
    context.startActivity(Intent.createChooser(sendIntent, "Share"))
}

@Composable
fun ListenButton(icon: ImageVector, onClick: () -> Unit) {
    // A fixed 40dp circle with zero content padding keeps the icon centred inside the small
    // button.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.size(40.dp),
        shape = CircleShape,
        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.primary),
        contentPadding = PaddingValues(0.dp)
    ) {
        // Every ListenButton gives the same content description, "button", whatever its icon.
        Icon(icon, "button", tint = MaterialTheme.colors.primary)
    }
}

@Composable
fun feedAlert(substations: List<StationInfo>) {
    AlertDialog(
        onDismissRequest = { model.setShowDialog(AppViewModel.Dialogs.none) },
        buttons = {
            substations.forEach { station ->
                TextButton(onClick = {
                    model.setShowDialog(AppViewModel.Dialogs.none)
                    model.setActive(station)})
                {
                    // A substation with a null name is listed as "Unnamed".
                    Text(station.stationName ?: "Unnamed", color = MaterialTheme.colors.primary)
                }

            }
        },
        title = { Text(stringResource(R.string.listen_select_feed)) }
    )
}
