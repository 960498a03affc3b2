/*
 * Drives MediaPlayerService and NewMediaPlayerService directly, as a bound client would, with
 * Robolectric's ShadowMediaPlayer in place of the device player. stream registers both URLs so
 * that preparation succeeds and records every MediaPlayer created, and idle advances the main
 * looper so that asynchronous preparation completes. Each test attaches a client that appends to
 * calls, then checks play, pause, stream switching, errors and lock handling from those calls and
 * from the player's state.
 */
package com.allavia.radioapps

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The two MediaPlayer services, bound as a client binds them, with Robolectric's MediaPlayer as the device. */
@RunWith(RobolectricTestRunner::class)
class MediaPlayerServicesTest {
    private val url = "https://localhost/stream/main"
    private val gold = "https://localhost/stream/gold"
    private val calls = mutableListOf<String>()
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun stream() {
        // MediaInfo(60_000, 100) gives each stream a 60 s duration and a 100 ms preparation delay.
        listOf(url, gold).forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(60_000, 100)) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    /**
     * 500 ms is longer than the 100 ms preparation delay, so one idle finishes preparing.
     */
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

        // START_STICKY asks the system to restart the service if it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
        // The URL has a leading space and a trailing newline, and it still plays.
        service.initializePlayer(" $url\n")
        // "start" is reported at once, and "success" only after preparation finishes on the
        // looper.
        assertEquals(listOf("start"), calls)
        idle()
        assertEquals(listOf("start", "success"), calls)
        assertTrue(service.mediaPlayer.isPlaying)
        assertEquals(StatefulMediaPlayer.States.started, service.mediaPlayer.getState())

        val first = service.mediaPlayer
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        // Switching streams releases the old player and lets go of its wake lock before the new
        // stream starts.
        service.initializePlayer(gold)
        assertEquals(StatefulMediaPlayer.States.released, first.getState())
        assertFalse(wakeLock.isHeld)
        idle()
        assertTrue(service.mediaPlayer.isPlaying)

        service.pauseMediaPlayer()
        assertFalse(service.mediaPlayer.isPlaying)
        assertEquals(StatefulMediaPlayer.States.paused, service.mediaPlayer.getState())

        // An error with what 1 and extra -1004 is reported with both codes, and it leaves the
        // player reset to idle.
        shadowOf(service.mediaPlayer).invokeErrorListener(1, -1004)
        assertEquals("error whatCode: 1 extraCode: -1004", calls.last())
        assertEquals(StatefulMediaPlayer.States.idle, service.mediaPlayer.getState())
    }

    private fun startNewService(): ServiceController<NewMediaPlayerService> {
        // The service is started with a start command and then bound, as an app would both start
        // and bind it.
        val controller = Robolectric.buildService(NewMediaPlayerService::class.java).create().startCommand(0, 1)
        val service = (controller.get().onBind(Intent()) as NewMediaPlayerService.LocalBinder).service
        service.client = object : NewMediaPlayerService.Client {
            override fun onInitializePlayerSuccess() { calls.add("success") }
            override fun onInitializePlayerStart(message: String) { calls.add("start") }
            override fun onError(message: String) { calls.add("error $message") }
            override fun onPlayerStop() { calls.add("stop") }
        }
        return controller
    }

    @Test
    fun newMediaPlayerServicePlaysAndStops() {
        val service = startNewService().get()
        service.audioStreamURL = url
        service.playMedia()
        // Unlike MediaPlayerService, this service reports nothing until the looper runs.
        assertEquals(emptyList<String>(), calls)
        idle()
        assertTrue(service.isPlaying())
        assertEquals(listOf("start", "success"), calls)

        service.stopMedia()
        assertFalse(service.isPlaying())
        assertEquals("stop", calls.last())
    }

    @Test
    fun newMediaPlayerServiceSwitchesStreamsAndRecoversFromErrors() {
        val service = startNewService().get()
        service.audioStreamURL = url
        service.playMedia()
        idle()
        service.audioStreamURL = gold
        service.playMedia()
        idle()
        assertTrue(service.isPlaying())
        // players.single shows that switching streams reuses the one MediaPlayer and only changes
        // its data source.
        assertEquals(DataSource.toDataSource(gold), shadowOf(players.single()).dataSource)

        // After the server dies, its message is reported, and a later playMedia call plays again.
        shadowOf(players.single()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0)
        assertTrue("error The media server died." in calls)
        service.playMedia()
        idle()
        assertTrue(service.isPlaying())

        // A null URL is reported as malformed, and nothing plays.
        service.audioStreamURL = null
        service.playMedia()
        assertEquals("error Malformed media url", calls.last())
        assertFalse(service.isPlaying())
    }

    @Test
    fun newMediaPlayerServiceLetsGoOfTheWifiLockAfterFocusChanges() {
        val controller = startNewService()
        val service = controller.get()
        service.audioStreamURL = url
        service.playMedia()
        idle()
        // A transient loss followed by a gain resumes playback; after a second transient loss the
        // Wi-Fi lock is still held, and destroying the service lets go of it.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(service.isPlaying())
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        val lock = service.wifiLock!!
        assertTrue(lock.isHeld)
        controller.destroy()
        assertFalse(lock.isHeld)
    }
}
