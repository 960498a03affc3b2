package com.allavia.radioapps

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.allavia.radioapps.media.PlayerStatus
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(shadows = [PacedAudioTrack::class])
class PlayTest : AppTest() {

    @Test
    fun playShowsTheTrackThenPauses() {
        val player = launchWithPlayer()
        val statuses = mutableListOf<PlayerStatus?>()
        player.playerStatusLiveData.observeForever { statuses.add(it) }

        compose.onNodeWithContentDescription("Play Button").performClick()
        AppHost.runUntil { player.playerStatusLiveData.value == PlayerStatus.playing }
        assertTrue(statuses.indexOf(PlayerStatus.connecting) in 0 until statuses.indexOf(PlayerStatus.playing))
        assertTrue("GET /stream/main" in station.requests)
        compose.onNodeWithText("Station tone").assertExists()

        compose.onNodeWithContentDescription("Play Button").performClick()
        AppHost.runUntil { player.playerStatusLiveData.value == PlayerStatus.paused }
        compose.onNodeWithText("Station tone").assertDoesNotExist()
    }
}
