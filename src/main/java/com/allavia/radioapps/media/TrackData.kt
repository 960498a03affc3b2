/*
 * Pairs a track's title and artist as one immutable value.
 */
package com.allavia.radioapps.media

/**
 * Instances with equal title and artist compare equal as data-class values.
 */
data class TrackData(
    val title: String = "",
    val artist: String = "",
)
