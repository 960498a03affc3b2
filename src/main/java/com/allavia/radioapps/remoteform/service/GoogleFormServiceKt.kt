@file:JvmName("GoogleFormServiceKt")

package com.allavia.radioapps.remoteform.service

import com.allavia.radioapps.remoteform.model.GoogleFormItem
import java.net.URLEncoder

/**
 * The form server. The system property radioapps.formServer points the app at another one.
 */
val theurl: String get() = System.getProperty("radioapps.formServer") ?: "https://docs.google.com/"

fun GoogleFormItem.queryItems(result: String) : String? {
    return when (type) {
        // Free text and choice values are URL-encoded as UTF-8.
        GoogleFormItem.DataType.text, GoogleFormItem.DataType.paragraphText -> "entry."+id+"="+URLEncoder.encode(result, "utf8")
        // The result is an index into choices, so a non-numeric or out-of-range value throws.
        GoogleFormItem.DataType.checkbox, GoogleFormItem.DataType.list -> "entry."+id+"="+URLEncoder.encode(choices[result.toInt()], "utf8")
        else -> null
    }
}
