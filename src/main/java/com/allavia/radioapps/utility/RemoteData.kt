/*
 * Loads JSON into instances of a given class by trying up to three sources in turn: an HTTPS URL,
 * a file in the app's private files directory, and a bundled asset at json/<name>.json. Each
 * public fetch starts a background thread and walks the DataSource chain recursively until one
 * source parses. A remote result is written back to the private file so a later saved read can
 * find it. Three shapes run side by side: a list from a JSON array, a map from a JSON object, and
 * a single object. Every source needs LocalApplication.context, so with no context each source
 * returns null and the callback gets the No Data error.
 */
package com.allavia.radioapps.utility

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.allavia.radioapps.ui.general.LocalApplication
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlin.concurrent.thread

class RemoteData<T> {

    val clazz: Class<T>
    val url: URL
    /**
     * name is both the file name under filesDir and the base of the asset path json/<name>.json;
     * url is read only by the remote source.
     */
    val name: String

    /**
     * When true, callbacks run on the worker thread started by the fetch methods; when false they
     * are posted to the main looper. It is read when a result is ready, not when fetch is called.
     */
    var isWild: Boolean = false

    constructor(url: URL, name: String, clazz: Class<T>) {
        this.url = url
        this.name = name
        this.clazz = clazz
    }

    enum class DataSource {
        remote,
        local,
        saved;

        /**
         * Fallback chain: remote -> saved -> local -> end, so starting at remote tries all three
         * sources and starting at local tries only the bundled asset.
         */
        val next: DataSource?
            get() {
                when (this) {
                    DataSource.remote -> return DataSource.saved
                    DataSource.local -> return null
                    DataSource.saved -> return DataSource.local
                }
            }
    }

    private // File path
    /**
     * Null when there is no context or filesDir, which makes the saved readers return null and
     * save do nothing. Only the file's name is passed on, because openFileInput and openFileOutput
     * resolve names inside the app's private files directory.
     */
    val cachedFile: File?
        get() {
            // Check context
            val context = LocalApplication.context ?: return null

            // Check file path
            val filePath = context.filesDir ?: return null
            return File(filePath, name)
        }

    /**
     * Any parse failure returns null, including a payload that is not a JSON array, and doFetch
     * then moves to the next source. An empty array gives an empty list, which counts as success
     * and ends the chain.
     */
    private fun read(stream: InputStream): List<T>? {
        try {
            // Json array parser
            val obj = JsonParser().parse(InputStreamReader(stream)).asJsonArray

            // Create GSON
            val builder = GsonBuilder()
            // JSON keys must equal the lowercased field names, so a field stationName is filled
            // from the key "stationname". Save writes lists the same way; the other readers use
            // Gson's default names.
            builder.setFieldNamingStrategy { field -> field.name.lowercase() }
            val gson = builder.create()

            val list = mutableListOf<T>()

            obj.forEach {
                // Parse json into predefined class
                val item = gson.fromJson(it, clazz)
                list.add(item)
            }

            // Close stream
            stream.close()
            return list
        } catch (e: Exception) {
            // The stream is closed on the failure path too, so a bad remote or asset payload does
            // not leave it open.
            stream.close()
            e.printStackTrace()
            return null
        }

    }

    /**
     * Each top-level key becomes a map key and its value is converted with Gson's default naming.
     * For example, an object with keys a and b gives a two-entry map. A payload that is not a JSON
     * object returns null.
     */
    private fun readMap(stream: InputStream): Map<String, T>? {
        try {
            // Json object parser
            val obj = JsonParser().parse(InputStreamReader(stream)).asJsonObject

            // Create GSON
            val builder = GsonBuilder()
            val gson = builder.create()

            val map = mutableMapOf<String, T>()
            obj.keySet().forEach { key ->
                // Parse json into predefined class
                val item: T = gson.fromJson(obj.get(key), clazz)
                map[key] = item
            }

            // Close stream
            stream.close()
            return map
        } catch (e: Exception) {
            stream.close()
            e.printStackTrace()
            return null
        }

    }

    /**
     * Accepts any JSON value and converts the whole of it to clazz with default field naming,
     * unlike read.
     */
    private fun readSingle(stream: InputStream): T? {
        try {
            // Json parser
            val obj = JsonParser().parse(InputStreamReader(stream))

            // Create GSON
            val builder = GsonBuilder()
            val gson = builder.create()

            // Parse json into predefined class
            val item: T = gson.fromJson(obj, clazz)

            // Close stream
            stream.close()

            return item
        } catch (e: Exception) {
            stream.close()
            e.printStackTrace()
            return null
        }

    }

    /**
     * Reads the file that save wrote for a list. Both sides lowercase field names, so the saved
     * JSON parses back with the same mapping.
     */
    private fun getSavedData(): List<T>? {
        // Check parameters
        val file = cachedFile
        val context = LocalApplication.context
        if (file == null || context == null) return null

        return try {
            context.openFileInput(file.name).use { read(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    private fun getSavedItem(): T? {
        // Check parameters
        val file = cachedFile
        val context = LocalApplication.context
        if (file == null || context == null) return null

        return try {
            context.openFileInput(file.name).use { readSingle(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    private fun getSavedMap(): Map<String, T>? {
        // Check parameters
        val file = cachedFile
        val context = LocalApplication.context
        if (file == null || context == null) return null

        return try {
            context.openFileInput(file.name).use { readMap(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    /**
     * The type parameter lets one method write all three shapes. Only a List gets lowercase
     * naming, matching read; maps and single items keep default names, matching readMap and
     * readSingle. A write failure is logged and swallowed, so the caller still gets the remote
     * result.
     */
    private fun <Type> save(list: Type) {
        // File
        val file = cachedFile
        val context = LocalApplication.context
        if (file == null || context == null) return

        try {
            // Create gson
            val builder = GsonBuilder()
            if (list is List<*>) builder.setFieldNamingStrategy { field -> field.name.lowercase() }
            val gson = builder.create()

            // Save
            val json = gson.toJson(list)
            context.openFileOutput(file.name, Context.MODE_PRIVATE).use { stream ->
                stream.write(json.toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Fetch from remote
    private val remoteStream: InputStream?
        get() {
            if (LocalApplication.context == null) return null

            try {
                // A URL that is not https makes this cast throw. The exception is caught and null
                // is returned, so the chain falls through to saved.
                val conn = url.openConnection() as HttpsURLConnection
                conn.connect()
                return conn.inputStream
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

        }

    // Fetch from device
    private val appStream: InputStream?
        get() {
            // For example, name stations opens json/stations.json from the app's assets.
            val assetName = "json/$name.json"
            try {
                val context = LocalApplication.context ?: return null
                return context.assets.open(assetName)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

        }

    fun fetch(source: DataSource, callback: (list: List<T>?, error: Error?) -> Unit) {
        // A new thread is started for each call, so concurrent fetches on one instance run with no
        // ordering between them.
        thread {
            doFetch(source, callback = { list, error ->
                if (isWild) {
                    callback.invoke(list, error)
                } else {
                    // Posting to the main looper delivers the result on the UI thread even though
                    // parsing ran on the worker thread.
                    Handler(Looper.getMainLooper()).post {
                        callback.invoke(list, error)
                    }
                }
            })
        }
    }

    fun fetchMap(source: DataSource, callback: (list: Map<String, T>?, error: Error?) -> Unit) {
        thread {
            doFetchMap(source, callback = { list, error ->
                if (isWild) {
                    callback.invoke(list, error)
                } else {
                    Handler(Looper.getMainLooper()).post {
                        callback.invoke(list, error)
                    }
                }
            })
        }
    }

    fun fetchSingle(source: DataSource, callback: (list: T?, error: Error?) -> Unit) {
        thread {
            doFetchSingle(source, callback = { list, error ->
                if (isWild) {
                    callback.invoke(list, error)
                } else {
                    Handler(Looper.getMainLooper()).post {
                        callback.invoke(list, error)
                    }
                }
            })
        }
    }

    /**
     * The recursion goes at most three deep, since next ends after local.
     */
    private fun doFetchSingle(source: DataSource, callback: (result: T?, error: Error?) -> Unit) {
        // Try to parse from one source
        val item = when (source) {
            DataSource.remote -> remoteStream?.let { readSingle(it) }
            DataSource.local -> appStream?.let { readSingle(it) }
            DataSource.saved -> getSavedItem()
        }

        if (item != null) {
            // If retrieved from remote, save it to the cache
            if (source == DataSource.remote) {
                // The cache is written on the worker thread before the callback runs, so the
                // callback waits for the file write.
                save(item)
            }

            callback(item, null)
        } else {
            // For example, starting at remote with no network and no saved file: remote gives
            // null, then saved gives null, then the local asset is tried. If that also fails,
            // callback gets null plus the No Data error. In every case the callback runs exactly
            // once.
            source.next?.let { doFetchSingle(it, callback) } ?: callback(null, Error("No Data"))
        }
    }

    private fun doFetchMap(source: DataSource, callback: (result: Map<String, T>?, error: Error?) -> Unit) {
        // Try to parse from one source
        val map = when (source) {
            DataSource.remote -> remoteStream?.let { readMap(it) }
            DataSource.local -> appStream?.let { readMap(it) }
            DataSource.saved -> getSavedMap()
        }

        if (map != null) {
            // If retrieved from remote, save it to the cache
            if (source == DataSource.remote) {
                // Saved as a JSON object with default names, which getSavedMap reads back through
                // readMap.
                save(map)
            }

            callback(map, null)
        } else {
            source.next?.let { doFetchMap(it, callback) } ?: callback(null, Error("No Data"))
        }
    }

    private fun doFetch(source: DataSource, callback: (result: List<T>?, error: Error?) -> Unit) {
        // Try to parse from one source
        val list = when (source) {
            DataSource.remote -> remoteStream?.let { read(it) }
            DataSource.local -> appStream?.let { read(it) }
            DataSource.saved -> getSavedData()
        }

        if (list != null) {
            // If retrieved from remote, save it to the cache
            if (source == DataSource.remote) {
                // Saved with lowercase field names. This happens only after a successful remote
                // read, so a failed fetch never overwrites an existing cache file.
                save(list)
            }

            callback(list, null)
        } else {
            source.next?.let { doFetch(it, callback) } ?: callback(null, Error("No Data"))
        }
    }

}
