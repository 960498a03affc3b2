/*
 * Drives the Play Button through play and pause, and checks the statuses the player reports, the
 * stream request, the now-playing text and the notification. With no stream URL in the station
 * data, the same tap must only show an error toast.
 */
package com.allavia.radioapps

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.allavia.radioapps.media.PlayerStatus
import android.app.Notification
import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * PacedAudioTrack plays written frames at the track's sample rate, so the status can stay playing
 * while the stream keeps up.
 */
@Config(shadows = [PacedAudioTrack::class])
class PlayTest : AppTest() {

    @Test
    fun playShowsTheTrackThenPauses() {
        val player = launchWithPlayer()
        val statuses = mutableListOf<PlayerStatus?>()
        player.playerStatusLiveData.observeForever { statuses.add(it) }

        compose.onNodeWithContentDescription("Play Button").performClick()
        AppHost.runUntil { player.playerStatusLiveData.value == PlayerStatus.playing }
        // connecting must appear before playing. indexOf gives -1 for a missing status, which
        // makes the range empty and fails the check.
        assertTrue(statuses.indexOf(PlayerStatus.connecting) in 0 until statuses.indexOf(PlayerStatus.playing))
        assertTrue("GET /stream/main" in station.requests)
        compose.onNodeWithText("Station tone").assertExists()
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(notifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Community Radio" })

        compose.onNodeWithContentDescription("Play Button").performClick()
        AppHost.runUntil { player.playerStatusLiveData.value == PlayerStatus.paused }
        compose.onNodeWithText("Station tone").assertDoesNotExist()
    }

    @Test
    fun withoutAStreamTheTapShowsTheError() {
        // Removes the streamURL entry, whatever its value.
        editStation { it.replace(Regex("\"streamURL\": \"[^\"]*\","), "") }
        launchWithPlayer()
        compose.onNodeWithContentDescription("Play Button").performClick()
        assertEquals("The station's stream is not available.", latestToast())
    }
}
