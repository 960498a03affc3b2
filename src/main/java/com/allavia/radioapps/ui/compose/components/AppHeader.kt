/*
 * Draws the app's header: a centred image chosen by a string resource, above a faded message line
 * that can be tapped. AppHeader reads only resources and LocalApplication.context.
 * DefaultAppHeader first loads the saved station and user records, builds a BasicRadioService from
 * them, then draws the same header, and draws nothing when no context is set.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.allavia.radioapps.R
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.model.UserDetails
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.ui.general.LocalApplication

@ExperimentalStdlibApi
@Composable
fun AppHeader() {
    // Only the exact string "yes" selects the logo; any other value, including a different case,
    // falls back to the icon drawable.
    val imageRes = if (stringResource(R.string.use_logo) == "yes") R.drawable.logo else R.drawable.icon
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
    ) {
        Image(
            painter = painterResource(id = imageRes),
            contentDescription = "App Logo",
            modifier = Modifier
                .height(150.dp)
                .padding(top = 20.dp)
        )
        // A tap calls open with the app context and a fixed site address; if
        // LocalApplication.context is null, the tap does nothing.
        Text(
            text = stringResource(R.string.app_message),
            modifier = Modifier
                .fillMaxWidth()
                .alpha(0.5f)
                .padding(5f.dp)
                .clickable{LocalApplication.context?.let { open(it, "https://www.station-maker.example") }},
            color = MaterialTheme.colors.secondary,
            textAlign = TextAlign.Center,
        )
    }
}

@ExperimentalStdlibApi
@Composable
fun DefaultAppHeader() {
    val app = LocalApplication.context
    if (app != null) {
        // Both records are read through StationData.load under the keys "data" and "user", and
        // each falls back to a default instance when load returns null.
        val station = StationData.load(app, "data", StationData::class.java) ?: StationData()
        val user = StationData.load(app, "user", UserDetails::class.java) ?: UserDetails()
        BasicRadioService(station = station, user = user)
        AppHeader()
    }
}
