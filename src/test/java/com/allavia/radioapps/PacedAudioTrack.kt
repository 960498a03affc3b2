package com.allavia.radioapps

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The device's audio output, through Robolectric's AudioTrack shadow, which counts every written frame
 * as played at once: this one plays them at the track's sample rate in Robolectric's clock, as a
 * device does, so that a stream stays playing while it keeps up.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var startedAt = -1L

    @Implementation
    override fun play() {
        super.play()
        startedAt = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        if (startedAt < 0) return 0
        val played = (SystemClock.uptimeMillis() - startedAt) * track.sampleRate / 1000
        return minOf(super.getPlaybackHeadPosition().toLong(), played).toInt()
    }
}
