/*
 * Plays an audio stream with ExoPlayer inside a lifecycle-aware service and publishes playback
 * status and the stream's track title as LiveData. onCreate builds the player and a notification
 * manager. The notification manager puts the service in the foreground while its notification is
 * ongoing and stops the service when the notification is cancelled. A MediaSessionCompat, linked
 * through MediaSessionConnector, describes the current station taken from RadioServiceManager.
 * Clients bind to get AudioServiceBinder, then call play with a stream URI before anything is
 * heard, because onCreate sets no media item. Pause and resume follow. onDestroy detaches the
 * player from the session and the notification before releasing it.
 */
package com.allavia.radioapps.media

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Player.Listener
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.ui.PlayerNotificationManager.MediaDescriptionAdapter
import com.google.android.exoplayer2.ui.PlayerNotificationManager.NotificationListener
import com.allavia.radioapps.MainActivity
import com.allavia.radioapps.R
import com.allavia.radioapps.service.RadioServiceManager

class ExoPlayerService : LifecycleService() {
    private lateinit var exoPlayer: ExoPlayer

    private var mediaSession: MediaSessionCompat? = null
    private var mediaSessionConnector: MediaSessionConnector? = null
    private var playerNotificationManager: PlayerNotificationManager? = null

    /**
     * Holds the URI last passed to play. It stays null until the first play call and is not
     * cleared by pause.
     */
    var uri: Uri? = null
        private set

    /**
     * Written with setValue, which must run on the main thread, where onCreate and the player and
     * notification callbacks below run.
     */
    private val _playerStatusLiveData = MutableLiveData<PlayerStatus>()
    val playerStatusLiveData: LiveData<PlayerStatus>
    get() = _playerStatusLiveData

    private val _trackLiveData = MutableLiveData<TrackData>()

    val trackLiveData: LiveData<TrackData>
    get() = _trackLiveData

    override fun onCreate() {
        super.onCreate()
        exoPlayer = ExoPlayer.Builder(this).build()
        // Playback starts as soon as a media item is set and prepared, with no separate start
        // call.
        exoPlayer.playWhenReady = true

        exoPlayer.prepare()
        exoPlayer.addListener(
            object: Listener {
                override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
                    super.onMediaMetadataChanged(mediaMetadata)
                    // A missing title becomes an empty string, so observers still receive a
                    // TrackData for streams that carry no title.
                    val track = mediaMetadata.title?.toString() ?: ""
                    _trackLiveData.value = TrackData(track)
                }
            }
        )

        val notificationManager = PlayerNotificationManager.Builder(
            this,
            1,
            getString(R.string.appName)
        ).setChannelNameResourceId(R.string.appName)
            .setChannelDescriptionResourceId(R.string.appName)
            .setNotificationListener(object: NotificationListener {
                override fun onNotificationCancelled(
                    notificationId: Int,
                    dismissedByUser: Boolean
                ) {
                    // Observers learn of the cancellation before stopSelf is requested. The
                    // service only finishes once no clients remain bound.
                    _playerStatusLiveData.value = PlayerStatus.cancelled
                    stopSelf()
                }

                override fun onNotificationPosted(
                    notificationId: Int,
                    notification: Notification,
                    ongoing: Boolean
                ) {
                    // The service is foreground only while the notification is ongoing.
                    // stopForeground(false) keeps the notification visible, for example while
                    // paused, so it can still be resumed or dismissed.
                    if (ongoing)
                        startForeground(notificationId, notification)
                    else
                        stopForeground(false)
                }
            })
            .setMediaDescriptionAdapter(object: MediaDescriptionAdapter {
                override fun getCurrentContentTitle(player: Player): String = applicationContext.getString(
                    R.string.appName)

                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    return PendingIntent.getActivity(
                        applicationContext, 0,
                        Intent(applicationContext, MainActivity::class.java),
                        PendingIntent.FLAG_IMMUTABLE
                    )
                }

                // The async callback is never used; the launcher icon is rendered and returned
                // synchronously on every call.
                override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback
                ): Bitmap? {
                    val drawable =  applicationContext.getDrawable(R.mipmap.ic_launcher)
                    return getBitmapFromDrawable(applicationContext, drawable)
                }

                override fun getCurrentSubText(player: Player): CharSequence? = " "

                override fun getCurrentContentText(player: Player): String? = " "
            })
            .build()

        // A single live stream has no previous or next item, so only the stop action is shown
        // alongside play/pause.
        notificationManager.apply {
            setUsePreviousAction(false)
            setUseNextAction(false)
            setUseStopAction(true)
            setPlayer(exoPlayer)
        }
        playerNotificationManager = notificationManager

        mediaSession = MediaSessionCompat(applicationContext, "radio_audio").apply {
            isActive = true
        }

        // The token links the notification to the session; mediaSession was assigned just above,
        // so it is non-null here.
        playerNotificationManager?.setMediaSessionToken(mediaSession!!.sessionToken)

        exoPlayer.addListener(PlayerEventListener())

        MediaSessionConnector(mediaSession!!).apply {
            setQueueNavigator(object: TimelineQueueNavigator(mediaSession) {
                // The station name is read from RadioServiceManager each time the session asks,
                // falling back to "radioapp". It fills both the title and the title key in extras.
                override fun getMediaDescription(
                    player: Player,
                    windowIndex: Int
                ): MediaDescriptionCompat {
                    val stationName = RadioServiceManager.shared.stationInfo?.stationName ?: "radioapp"

                    val extras = Bundle().apply {
                        putString(MediaMetadataCompat.METADATA_KEY_ARTIST, " ")
                        putString(MediaMetadataCompat.METADATA_KEY_TITLE, stationName)
                    }
                    return MediaDescriptionCompat.Builder()
                        .setTitle(stationName)
                        .setSubtitle("")
                        .setExtras(extras)
                        .build()
                }
            })
            setPlayer(exoPlayer)
            mediaSessionConnector = this
        }
    }

    /**
     * The session is released and the connector and notification are detached from the player
     * before the player itself is released.
     */
    override fun onDestroy() {
        mediaSession?.release()
        mediaSessionConnector?.setPlayer(null)
        playerNotificationManager?.setPlayer(null)
        exoPlayer.release()

        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        intent.let { handleIntent(it) }
        return AudioServiceBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let { handleIntent(it) }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Hands bound clients both the service, for play/pause/resume and LiveData, and the raw
     * ExoPlayer.
     */
    inner class AudioServiceBinder: Binder() {
        fun getService(): ExoPlayerService = this@ExoPlayerService
        fun getExoPlayer(): ExoPlayer = exoPlayer
    }

    private inner class PlayerEventListener: Listener {
        /**
         * Only STATE_READY separates playing from paused, using playWhenReady. ENDED maps to
         * ended, and IDLE and BUFFERING map to other. For example, pause() during playback keeps
         * the state READY with playWhenReady false, so the status becomes paused.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when(playbackState) {
                Player.STATE_READY -> {
                    if (exoPlayer.playWhenReady) {
                        _playerStatusLiveData.value = PlayerStatus.playing
                    }
                    else {
                        _playerStatusLiveData.value = PlayerStatus.paused
                    }
                }
                Player.STATE_ENDED -> {
                    _playerStatusLiveData.value = PlayerStatus.ended
                }
                else -> {
                    _playerStatusLiveData.value = PlayerStatus.other
                }
            }
        }

        /**
         * A new error sets the error status; a cleared one leaves the status to the playback state.
         */
        override fun onPlayerErrorChanged(error: PlaybackException?) {
            if (error != null) _playerStatusLiveData.value = PlayerStatus.error
        }
    }

    private fun handleIntent(intent: Intent) {
        val stationStreamURL = RadioServiceManager.shared.stationInfo?.streamURL ?: return
    }

    /**
     * The given URI replaces any previous item. Status reads connecting until the player reaches
     * STATE_READY, when PlayerEventListener replaces it with playing.
     */
    fun play(uri: Uri) {
        val mediaItem = MediaItem.fromUri(uri)

        exoPlayer.playWhenReady = true
        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()
        _playerStatusLiveData.value = PlayerStatus.connecting
        exoPlayer.playWhenReady = true

        this.uri = uri
    }

    /**
     * Only the flag changes. If play has not prepared a stream yet, nothing is heard.
     */
    fun resume() {
        exoPlayer.playWhenReady = true
    }

    fun pause() {
        exoPlayer.playWhenReady = false
    }

    companion object {
        /**
         * The station name goes into the "name" extra, or an empty string when no station info is
         * set.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, ExoPlayerService::class.java).apply {
                val stationName = RadioServiceManager.shared.stationInfo?.stationName ?: ""
                putExtra("name", stationName)
            }
        }
    }

    /**
     * Returns null for a missing drawable. Otherwise it renders the drawable at its intrinsic size
     * onto a new ARGB_8888 bitmap.
     */
    private fun getBitmapFromDrawable(context: Context, drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }

        var wrapDrawable = DrawableCompat.wrap(drawable)
        wrapDrawable = wrapDrawable.mutate()

        // The bitmap takes the drawable's intrinsic dimensions, and the bounds below span the
        // whole canvas. A 192×192 drawable therefore yields a 192×192 bitmap with no scaling.
        val bitmap = Bitmap.createBitmap(
            wrapDrawable.intrinsicWidth,
            wrapDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        wrapDrawable.setBounds(0, 0, canvas.width, canvas.height)

        wrapDrawable.draw(canvas)

        return bitmap
    }
}
