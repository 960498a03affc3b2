/*
 * Closed set of form errors, each tied to a string resource; fromCode maps an HTTP status code to
 * one of them.
 */
package com.allavia.radioapps.remoteform.service

import com.allavia.radioapps.R

sealed class FormError(messageId: Int, text: String? = null) : FetchError(messageId, text)
{
    companion object
    {
        // Null means success: any 2xx code or 302; for example 500 becomes network with detail
        // "Unknown error code 500".
        fun fromCode(code: Int) : FormError? {
            return when (code) {
                404 -> missingData
                416 -> invalidCall
                in 200..299, 302 -> null
                else -> network("Unknown error code $code")
            }
        }
    }

    class parsing(data: String): FormError(R.string.error_parsing_data, data)

    class network(text: String): FormError(R.string.error_network, text)

    object invalidCall : FormError(R.string.error_invalid_call)
    object missingData : FormError(R.string.error_missing_data)
}
