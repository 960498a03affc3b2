package com.allavia.radioapps

import android.content.Intent
import android.os.Looper
import com.allavia.radioapps.media.MediaPlayerService
import com.allavia.radioapps.media.NewMediaPlayerService
import com.allavia.radioapps.media.StatefulMediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The two MediaPlayer services, bound as a client binds them, with Robolectric's MediaPlayer as the device. */
@RunWith(RobolectricTestRunner::class)
class MediaPlayerServicesTest {
    private val url = "https://localhost/stream/main"
    private val calls = mutableListOf<String>()

    @Before
    fun stream() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 100))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun mediaPlayerServicePlaysPausesAndReportsErrors() {
        val controller = Robolectric.buildService(MediaPlayerService::class.java).create()
        val binder = controller.get().onBind(Intent()) as MediaPlayerService.MediaPlayerBinder
        val service = binder.getService()
        service.setClient(object : MediaPlayerService.Client {
            override fun onInitializePlayerStart(message: String?) { calls.add("start") }
            override fun onInitializePlayerSuccess() { calls.add("success") }
            override fun onPlayerStop() { calls.add("stop") }
            override fun onError(messageCodes: String?) { calls.add("error $messageCodes") }
        })

        service.initializePlayer(" $url\n")
        assertEquals(listOf("start"), calls)
        idle()
        assertEquals(listOf("start", "success"), calls)
        assertTrue(service.mediaPlayer.isPlaying)
        assertEquals(StatefulMediaPlayer.States.started, service.mediaPlayer.getState())

        service.pauseMediaPlayer()
        assertFalse(service.mediaPlayer.isPlaying)
        assertEquals(StatefulMediaPlayer.States.paused, service.mediaPlayer.getState())

        shadowOf(service.mediaPlayer).invokeErrorListener(1, -1004)
        assertEquals("error whatCode: 1 extraCode: -1004", calls.last())
        assertEquals(StatefulMediaPlayer.States.idle, service.mediaPlayer.getState())
    }

    @Test
    fun newMediaPlayerServicePlaysAndStops() {
        val controller = Robolectric.buildService(NewMediaPlayerService::class.java).create().startCommand(0, 1)
        val service = (controller.get().onBind(Intent()) as NewMediaPlayerService.LocalBinder).service
        service.client = object : NewMediaPlayerService.Client {
            override fun onInitializePlayerSuccess() { calls.add("success") }
            override fun onInitializePlayerStart(message: String) { calls.add("start") }
            override fun onError(message: String) { calls.add("error $message") }
            override fun onPlayerStop() { calls.add("stop") }
        }

        service.audioStreamURL = url
        service.playMedia()
        idle()
        assertTrue(service.isPlaying())
        assertTrue("success" in calls)

        service.stopMedia()
        assertFalse(service.isPlaying())
        assertEquals("stop", calls.last())
    }
}
