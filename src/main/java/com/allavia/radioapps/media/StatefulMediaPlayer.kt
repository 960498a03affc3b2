/*
 * Wraps MediaPlayer so that each lifecycle call records the state it leaves the player in, which
 * callers read through getState. Each override calls the platform method first, so the state
 * changes only if that call returns without throwing. setState lets callers record a state the
 * player reached some other way.
 */
package com.allavia.radioapps.media

import android.media.MediaPlayer

/**
 * A MediaPlayer that keeps the state that the calls made on it have left it in.
 */
class StatefulMediaPlayer : MediaPlayer() {

    enum class States {
        idle,
        initialized,
        preparing,
        started,
        paused,
        stopped,
        released
    }

    private var state = States.idle

    fun getState(): States = state

    fun setState(state: States) {
        this.state = state
    }

    fun setStreamURL(url: String) {
        setDataSource(url)
        state = States.initialized
    }

    override fun prepareAsync() {
        super.prepareAsync()
        state = States.preparing
    }

    override fun start() {
        super.start()
        state = States.started
    }

    override fun pause() {
        super.pause()
        state = States.paused
    }

    override fun stop() {
        super.stop()
        state = States.stopped
    }

    override fun reset() {
        super.reset()
        state = States.idle
    }

    override fun release() {
        super.release()
        state = States.released
    }
}
