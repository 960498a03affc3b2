/*
 * Form-level details stored with the items; getEmpty fills them with blanks and zero.
 */
package com.allavia.radioapps.remoteform.model

data class GoogleFormMetadata(
    val id: String,
    val title: String,
    val description: String,
    val publishedUrl: String,
    val editorEmails: List<String>,
    val count: Int,
    val confirmationMessage: String
)
