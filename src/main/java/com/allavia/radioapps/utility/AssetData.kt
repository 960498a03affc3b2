/*
 * Reads bundled JSON assets through BaseData's Gson parsing, opening json/<name>.json for reading
 * only.
 */
package com.allavia.radioapps.utility

import android.content.Context

import java.io.InputStream
import java.io.OutputStream

class AssetData<T>(val context: Context, name: String, clazz: Class<T>) : BaseData<T>(name, clazz) {
    override fun getInputStream(): InputStream? {
        val filename: String = "json/" + name + ".json"
        return try {
            context.assets.open(filename)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }
    /**
     * With no output stream, setItem and setData serialize but write nothing.
     */
    override fun getOutputStream(): OutputStream? = null
}
