/*
 * Exposes two app settings kept as strings in the shared AppPreferences store, with defaults of
 * false and an empty string whenever that store is null.
 */
package com.allavia.radioapps.utility

import com.allavia.radioapps.ui.general.AppPreferences

object AppDefaults {
    /**
     * Only the exact stored string "true" reads as enabled; any other value or a missing key reads
     * as false.
     */
    val useDebug: Boolean
        get() = (AppPreferences.shared?.getString("useDebug", "false") == "true")

    fun setUseDebug(value: Boolean) {
        AppPreferences.shared?.setString("useDebug", if (value) "true" else "false")
    }

    var useStation: String
        get() = AppPreferences.shared?.getString("useStation", "") ?: ""
        set(value) {
            AppPreferences.shared?.setString("useStation", value.trim()) // entfernt Leerzeichen & Zeilenumbrüche am Anfang und Ende
        }

}
