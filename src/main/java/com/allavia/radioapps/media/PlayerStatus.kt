package com.allavia.radioapps.media

/**
 * The state of the stream that ExoPlayerService publishes to its clients.
 */
enum class PlayerStatus {
    playing,
    paused,
    ended,
    other,
    error,
    connecting,
    cancelled
}
