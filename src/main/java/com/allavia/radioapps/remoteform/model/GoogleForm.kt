/*
 * Models a form loaded from an app asset as metadata plus an ordered item list. Loading passes the
 * GoogleForm class to AssetData, and getEmpty supplies a blank form when no item comes back.
 */
package com.allavia.radioapps.remoteform.model

import android.content.Context
import com.allavia.radioapps.utility.AssetData
import java.io.IOException

data class GoogleForm(val metadata: GoogleFormMetadata, val items: List<GoogleFormItem>) {
    companion object {
        fun getEmpty(): GoogleForm {
            return GoogleForm(
                GoogleFormMetadata("", "", "", "", emptyList(), 0, ""),
                emptyList()
            )
        }

        @Throws(IOException::class)
        fun from(context: Context, file: String): GoogleForm {
            // A null item becomes an empty form, but an IOException still reaches the caller.
            return AssetData(
                context,
                file,
                GoogleForm::class.java
            ).item ?: getEmpty()
        }
    }

    val id: String
        get() = metadata.id
}
