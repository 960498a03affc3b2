/*
 * Draws a play/pause button for a radio stream and, while playing, the current artist and title,
 * and starts or pauses playback on a bound player service. PlayView gets its starting status and
 * track metadata from a ListenViewModel, then reads the service's own status LiveData once the
 * service is bound. PlayBitmap turns that status into a FontAwesome glyph painter. A tap calls
 * togglePlay, which either pauses the stream or plays the current station's stream URL.
 */
package com.allavia.radioapps.ui.compose.components

import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.skydoves.landscapist.rememberDrawablePainter
import com.allavia.radioapps.R
import com.allavia.radioapps.font.FontAwesomeManager
import com.allavia.radioapps.media.ExoPlayerService
import com.allavia.radioapps.media.PlayerStatus
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.compose.models.ListenViewModel
import com.allavia.radioapps.ui.compose.models.ListenViewModelFactory
import com.allavia.radioapps.ui.general.LocalApplication
import com.allavia.radioapps.ui.general.Messages

@Composable
fun PlayView(serviceData: LiveData<ExoPlayerService?>, owner: LifecycleOwner, modifier: Modifier = Modifier) {

    var factory = ListenViewModelFactory(serviceData, owner)
    var viewModel = factory.create(ListenViewModel::class.java)

    var state = viewModel.playState.observeAsState()
    val metadata = viewModel.trackState.observeAsState()
    // Once the service is bound, its own player status takes over
    serviceData.observeAsState().value?.let {
        state = it.playerStatusLiveData.observeAsState()
    }

    // Spinning is on for connecting and other, the same two states where PlayBitmap keeps its
    // default spinner glyph, so only the spinner ever rotates.
    val animate = state.value == PlayerStatus.connecting || state.value == PlayerStatus.other
    val initialValue = 0f
    val targetValue = 360f

    // The target flips between 0 and 360 degrees; the infinite repeatable spec repeats a 2000 ms
    // linear sweep, so one turn takes two seconds for as long as animate stays true.
    var rotate = animateFloatAsState(
        targetValue = if (animate) targetValue else initialValue,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 2000,
                easing = LinearEasing
            ),
        ),
        finishedListener = {})



    Column(modifier = modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // The null url argument is not used: togglePlay reads the stream URL from
        // RadioServiceManager. serviceData.value is read at tap time, so a tap before binding does
        // nothing.
        IconButton(onClick = { togglePlay(null, serviceData.value) }) {
            var icon = PlayBitmap(status = state.value)
            // The tint is drawn over the painter's own color, so only error shows red; every other
            // status, null included, is green.
            var color = if (state.value == PlayerStatus.error) Color.Red else Color.Green
            var modifier = if (animate) {
                Modifier.rotate(rotate.value)
            }
            else {
                Modifier.rotate(0f)
            }
            Icon(painter = icon, contentDescription = "Play Button", modifier = modifier, tint = color)
        }
        // Track details show only while playing and after some metadata has arrived; a blank
        // artist or title line is skipped on its own.
        if (state.value == PlayerStatus.playing && metadata.value != null) {
            Column(
                verticalArrangement = Arrangement.spacedBy(0.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = stringResource(R.string.listen_playing_title) , style = MaterialTheme.typography.body1.copy(fontSize = 10.sp), lineHeight = 3.sp)
                metadata.value?.artist?.let {
                    if (!it.isBlank()) Text(text = it, style = MaterialTheme.typography.body1, lineHeight = 12.sp)
                }
                metadata.value?.title?.let {
                    if (!it.isBlank()) Text(text = it, style = MaterialTheme.typography.body1, lineHeight = 12.sp)
                }
            }
        }
    }
}

@Composable
fun PlayBitmap(status: PlayerStatus?): Painter {

    // Defaults are the spinner glyph in green, kept for connecting and other; null and any
    // unlisted status fall to else and get the play glyph.
    var image = R.string.fa_spinner
    var color = R.color.green

    when (status) {
        PlayerStatus.playing -> image = R.string.fa_pause_circle
        PlayerStatus.error -> { image = R.string.fa_exclamation_circle; color = R.color.red }
        PlayerStatus.other -> { }
        PlayerStatus.connecting -> { }
        else -> image = R.string.fa_play_circle
    }

    // LocalApplication.context must be set before this is composed, or the !! throws. The glyph is
    // rendered at size 80.
    val instance = LocalApplication.context!!
    return rememberDrawablePainter(
        FontAwesomeManager.image(instance, instance.getString(image), 80, color = instance.getColor(color))
    )

}

private fun togglePlay(url: String?, mediaPlayerService: ExoPlayerService?) {

    // With no bound service the tap is ignored without any message.
    if (mediaPlayerService == null) { return }

    try {
        val url = RadioServiceManager.shared.stationInfo?.streamURL
        if (url == null) {
            Messages.showError(R.string.station_info_unavailable)
            return
        }

        var uri = Uri.parse(url)

        // Pause happens only when the service is playing the same URI. When it is playing another
        // station, or is in any other status, control falls through to play(uri) with the current
        // station.
        when (mediaPlayerService.playerStatusLiveData.value) {
            PlayerStatus.playing -> {
                if ( mediaPlayerService.uri == uri) { mediaPlayerService.pause(); return }
            }
            else -> {  }
        }

        mediaPlayerService.play(uri)
    }
    catch (error: Exception) {

        // Errors from parsing or from the player calls are shown to the user. The fixed text is
        // used when the exception has no localized message.
        var message = error.localizedMessage
        Messages.showError(message ?: "Unable to initialise stream")
    }

}
