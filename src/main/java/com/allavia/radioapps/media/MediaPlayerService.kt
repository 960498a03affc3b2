package com.allavia.radioapps.media

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.MediaPlayer.OnBufferingUpdateListener
import android.media.MediaPlayer.OnErrorListener
import android.media.MediaPlayer.OnInfoListener
import android.media.MediaPlayer.OnPreparedListener
import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.WifiLock
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager
import android.util.Log

/**
 * Bound service that plays one stream through a StatefulMediaPlayer. The service itself receives
 * the player's callbacks.
 */
class MediaPlayerService : Service(), OnBufferingUpdateListener, OnInfoListener,
    OnPreparedListener, OnErrorListener {
    // Wrapper for MediaPlayer object with additional 'state' information
    var mediaPlayer = StatefulMediaPlayer()
        private set
    private var mClient: Client? = null

    // Indicates if MediaPlayer object has been initialised
    var isInitialised = false
        private set

    private var wifilock: WifiLock? = null
    private var wakeLock: PowerManager.WakeLock? = null

    private val mBinder = MediaPlayerBinder()
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    /**
     * Creates an instance of the MediaPlayer object. If the instance was previously
     * created, discards that instance and creates a new one. Sets Listeners. Prepares
     * MediaPlayer Async
     */
    fun initializePlayer(streamUrl: String) {
        // The client is notified before the old player and the locks it held are released and
        // replaced.
        mClient?.onInitializePlayerStart("Loading Stream")
        mediaPlayer.release()
        releaseLocks()
        mediaPlayer = StatefulMediaPlayer()
        mediaPlayer.setAudioAttributes(AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build())
        mediaPlayer.setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
        // This trims every char up to the space character from both ends, for example "  abc\n"
        // becomes "abc".
        mediaPlayer.setStreamURL(streamUrl.trim { it <= ' ' })
        mediaPlayer.setOnBufferingUpdateListener(this)
        mediaPlayer.setOnInfoListener(this)
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnErrorListener(this)
        // prepareAsync returns at once, and onPrepared or onError follows later. isInitialised is
        // already true while preparation is still pending.
        mediaPlayer.prepareAsync()
        isInitialised = true

        // Create instances of WifiLock and WakeLock
        val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // Each call creates new locks without acquiring them. startMediaPlayer acquires them.
        wifilock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "radioapps")
        val powerManager = applicationContext.getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "radio:radiowakelock")
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Stop MediaPlayer object and release resources
        stopMediaPlayer()
        mediaPlayer.release()
        isInitialised = false
        // Returning false means onRebind is not called when a client binds again.
        return false
    }

    override fun onBufferingUpdate(player: MediaPlayer, percent: Int) {
        // Do nothing
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Do nothing
        return false
    }

    override fun onError(player: MediaPlayer, code: Int, extra: Int): Boolean {
        // reset() puts the player back to idle and the locks are released. Returning true marks the
        // error as handled, so the completion listener is not called.
        mediaPlayer.reset()
        releaseLocks()
        mClient?.onError("whatCode: $code extraCode: $extra")
        return true
    }

    override fun onPrepared(mediaplayer: MediaPlayer) {
        // The state is set to started before start() actually runs in startMediaPlayer().
        mediaPlayer.setState(StatefulMediaPlayer.States.started)
        mClient?.onInitializePlayerSuccess()
        startMediaPlayer()
    }

    fun pauseMediaPlayer() {
        Log.d("MediaPlayerService", "pauseMediaPlayer() called")
        mediaPlayer.pause()
    }

    fun setClient(client: Client) {
        mClient = client
    }

    fun startMediaPlayer() {
        Log.d("MediaPlayerService", "startMediaPlayer() called")
        mediaPlayer.start()

        // If WifiLock isn't held, acquire
        if (wifilock?.isHeld == false) wifilock!!.acquire()

        // If WakeLock isn't held, acquire
        if (wakeLock?.isHeld == false) wakeLock!!.acquire()
    }

    fun stopMediaPlayer() {
        // Stop and reset the media player
        mediaPlayer.stop()
        mediaPlayer.reset()

        releaseLocks()
    }

    private fun releaseLocks() {
        // Release WifiLock if held
        if (wifilock?.isHeld == true) wifilock!!.release()

        // Release WakeLock if held
        if (wakeLock?.isHeld == true) wakeLock!!.release()
    }

    /**
     * Unlike stopMediaPlayer, this leaves the WakeLock held.
     */
    fun resetMediaPlayer() {
        mediaPlayer.stop()
        mediaPlayer.reset()

        // Release WifiLock if held
        if (wifilock?.isHeld == true) wifilock!!.release()
    }

    inner class MediaPlayerBinder : Binder() {
        fun getService(): MediaPlayerService {
            return this@MediaPlayerService
        }
    }

    interface Client {
        fun onInitializePlayerStart(message: String?)
        fun onInitializePlayerSuccess()
        fun onPlayerStop()
        fun onError(messageCodes: String?)
    }

    companion object {
        private val running = false
        fun isRunning(): Boolean {
            return running
        }
    }
}
