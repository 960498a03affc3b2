/*
 * Throwable carrying a string resource id and optional detail text, joined with one space when
 * rendered.
 */
package com.allavia.radioapps.remoteform.service

import android.content.Context

open class FetchError(val messageId: Int, val text: String? = null): Throwable() {
    public fun text(context: Context) : String {
        return context.getString(messageId) + (if (text != null) (" " + text) else "")
    }
}
