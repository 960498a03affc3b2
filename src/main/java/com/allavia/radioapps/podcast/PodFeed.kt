/*
 * Holds a parsed feed's channel fields and its episode list, which is filled in after
 * construction.
 */
package com.allavia.radioapps.podcast

data class PodFeed(
    var title: String,
    var description: String,
    var copyright: String,
    var image: String?,
    var items: List<Podcast> = listOf(),
)
