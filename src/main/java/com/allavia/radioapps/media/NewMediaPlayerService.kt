package com.allavia.radioapps.media

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import java.util.Objects

class NewMediaPlayerService : Service(), MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {
    private lateinit var mediaPlayer: MediaPlayer
    private var resumePosition = 0
    private lateinit var audioManager: AudioManager
    private var isMediaReady = false
    private var isPreparing = false
    /**
     * Interface for clients that bind.
     */
    interface Client {
        fun onInitializePlayerSuccess()
        fun onInitializePlayerStart(message: String)
        fun onError(message: String)
        fun onPlayerStop()
    }

    /**
     * The client associated with this service.
     */
    var client: Client? = null
    var wifiLock: WifiManager.WifiLock? = null
    private val iBinder: IBinder = LocalBinder()

    var audioStreamURL: String? = null
        set(value) {
            // Setting the same URL again is ignored; any other value, null included, is stored and
            // read by the next setupMedia call.
            if (field != null && field!! == value) {
                return
            }
            field = value
            // The player is created only on the first assignment, so playMedia and stopMedia do
            // nothing until a URL has been set. A later URL stops the old stream, so the next
            // setupMedia sets the new one.
            if (!this::mediaPlayer.isInitialized) {
                initialiseMediaPlayer()
            } else {
                stopMedia()
            }
            println(audioStreamURL)
        }

    private fun initialiseMediaPlayer() {
        mediaPlayer = MediaPlayer()
        //Set up MediaPlayer event listeners
        mediaPlayer.setOnCompletionListener(this)
        mediaPlayer.setOnErrorListener(this)
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnBufferingUpdateListener(this)
        mediaPlayer.setOnSeekCompleteListener(this)
        mediaPlayer.setOnInfoListener(this)
        // Keeps the CPU awake during playback so the stream continues with the screen off.
        mediaPlayer.setWakeMode(this, android.os.PowerManager.PARTIAL_WAKE_LOCK)

        //Reset so that the MediaPlayer is not pointing to another data source
        mediaPlayer.reset()
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
    }

    override fun onBind(intent: Intent?): IBinder {
        return iBinder
    }

    inner class LocalBinder : Binder() {
        val service: NewMediaPlayerService
            get() = this@NewMediaPlayerService
    }

    private fun error(message: String) {
        if (client != null) {
            client!!.onError(message)
        }
    }


    /**
     * Fired when a media source has completed playing
     */
    override fun onCompletion(mp: MediaPlayer?) {
        //Stop the media player
        stopMedia()
        //Stop the service
        stopSelf()
        if (client != null) {
            client!!.onPlayerStop()
        }
    }

    /**
     * Fired when an error occurs
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        when (what) {
            MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> error("Media not valid for playback.")
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> error("The media server died.")
            MediaPlayer.MEDIA_ERROR_MALFORMED -> error("Malformed media url")
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> error("Unknown media error")
        }
        // Returning false makes MediaPlayer call onCompletion next, so every error also stops and
        // resets the player and stops the service.
        return false
    }

    /**
     * Fired once the media has loaded
     */
    override fun onPrepared(mp: MediaPlayer?) {
        // isMediaReady is already true here, so setupMedia inside playMedia does not prepare
        // again, and playMedia now starts the prepared player.
        isPreparing = false
        playMedia()
        //Indicate to clients, media source has loaded
        if (client != null) {
            client!!.onInitializePlayerSuccess()
        }
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        return false
    }

    /**
     * Fired when the buffering state of media has updated
     */
    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {}

    /**
     * Fired when the progress from a positional seek has been done
     */
    override fun onSeekComplete(mp: MediaPlayer?) {}

    /**
     * A transient loss only pauses, so a later gain continues through playMedia without a new
     * prepare; focus changes not listed are ignored.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> playMedia()
            AudioManager.AUDIOFOCUS_LOSS -> stopMedia()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> pauseMedia()
        }
    }

    private fun requestAudioFocus(): Boolean {
        // Stored so removeAudioFocus can tell whether focus was ever requested.
        audioManager =
            Objects.requireNonNull(getSystemService(AUDIO_SERVICE)) as AudioManager
        val result: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioFocusRequest: AudioFocusRequest =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    )
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build()
            result = audioManager.requestAudioFocus(audioFocusRequest)
            // With delayed gain accepted, a delayed result also counts as not granted here.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) { //Focus gained
                return true
            }
        } else {
            result = audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) { //Focus gained
                return true
            }
        }
        return false
    }

    private fun removeAudioFocus(): Boolean {
        if (!this::audioManager.isInitialized) {
            return false
        }
        val result: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioFocusRequest: AudioFocusRequest =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    )
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build()
            result = audioManager.abandonAudioFocusRequest(audioFocusRequest)
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result
        } else {
            result = audioManager.abandonAudioFocus(this)
        }
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without focus the service stops itself, but the start result is still returned.
        if (!requestAudioFocus()) { //Could not gain focus
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback stops before release, and focus is abandoned last; an unset player skips
        // release.
        stopMedia()
        if (this::mediaPlayer.isInitialized) {
            mediaPlayer.release()
        }
        removeAudioFocus()
    }

    fun isPlaying(): Boolean {
        if (this::mediaPlayer.isInitialized) {
            if (isMediaReady && mediaPlayer.isPlaying) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for any created player that is not playing, including one never prepared.
     */
    fun isReady(): Boolean {
        if (this::mediaPlayer.isInitialized) {
            if (isMediaReady && mediaPlayer.isPlaying) {
                return false;
            }
            return true;
        }
        return false;
    }

    fun isMediaReady(): Boolean {
        return this.isMediaReady
    }

    /**
     * Assumes the player exists; playMedia checks that before calling here.
     */
    fun setupMedia() {
        if (!isMediaReady) {
            try {
                mediaPlayer.setDataSource(audioStreamURL)
            } catch (ex: Exception) {
                // A bad or missing URL is reported, and the idle player is not prepared.
                ex.printStackTrace()
                error("Malformed media url")
                return
            }
            mediaPlayer.prepareAsync()
            // Set as soon as preparation starts, not when it finishes, so repeated calls do not
            // prepare twice; isPreparing holds the start until onPrepared.
            isMediaReady = true
            isPreparing = true
        }
    }

    fun playMedia() {
        if (!this::mediaPlayer.isInitialized) {
            return
        }
        setupMedia()
        if (isMediaReady && !isPreparing && !mediaPlayer.isPlaying) {
            mediaPlayer.start()
            mediaPlayer.setVolume(1.0f, 1.0f)
            if (this.client != null) {
                client!!.onInitializePlayerStart("Started.")
            }

            // The lock is created once per playback run and acquired once, however often the run
            // resumes.
            if (wifiLock == null) {
                wifiLock = (applicationContext.getSystemService(WIFI_SERVICE) as? WifiManager)?.createWifiLock("test");
            }

            if (wifiLock?.isHeld == false) wifiLock?.acquire()
        }
    }

    fun stopMedia() {
        if (!this::mediaPlayer.isInitialized) {
            return
        }
        // A set-up player, whether playing, paused, preparing or failed, is reset to idle, so the
        // next setupMedia sets the data source again.
        if (this::mediaPlayer.isInitialized && isMediaReady) {
            if (mediaPlayer.isPlaying) mediaPlayer.stop()
            mediaPlayer.reset()
            isMediaReady = false
            isPreparing = false
            if (client != null) {
                client!!.onPlayerStop()
            }

            wifiLock?.release()
            // Cleared so the next start creates a fresh lock.
            wifiLock = null
        }
    }

    private fun pauseMedia() {
        if (!this::mediaPlayer.isInitialized) {
            return
        }
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            // Saved for resumeMedia to seek back to.
            resumePosition = mediaPlayer.currentPosition
        }
    }

    private fun resumeMedia() {
        if (!this::mediaPlayer.isInitialized) {
            return
        }
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
        }
    }
}
