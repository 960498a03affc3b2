/*
 * Holds one feed item; every text field is non-null and only the date may be null.
 */
package com.allavia.radioapps.podcast

import java.util.Date

data class Podcast (
    var title: String,
    var description: String,
    var link: String,
    var author: String,
    var publicationDate: Date?
)
