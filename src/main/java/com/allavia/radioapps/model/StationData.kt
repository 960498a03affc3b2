/*
 * Holds a station's settings as Gson-mapped fields and reads or writes them as JSON. Bundled data
 * comes from the asset json/<filename>.json. The StationData overload of load also writes what it
 * parsed to the private file saved.json, which loadSaved reads back, so loadSaved returns null
 * until that save has succeeded. Every loader catches any exception, prints it and returns null.
 */
package com.allavia.radioapps.model

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.io.File
import java.io.InputStream

class StationData {
    var stationNumber: String? = null
    var hasMultiStation: Boolean = false
    var backgroundColor: String? = null
    var foregroundColor: String? = null
    var barColor: String? = null
    var barIconColor: String? = null
    var showContactTab = true
    var sponsor: Sponsor? = null
    var website: String? = null
    var about: String? = null
    var podcastURL: String? = null
    var donationsURL: String? = null
    var streams: List<StationInfo> = emptyList()
    var active: Boolean = false

    /**
     * Sponsor's text fields start as empty strings, not null, and getLogoLink returns logo
     * unchanged.
     */
    class Sponsor {
        var title: String? = null
        var bannerColor: String? = null
        var name: String = ""
        var logo: String = ""
        var website: String = ""

        fun getLogoLink(): String {
            return logo
        }
    }

    private class User

    companion object {

        /**
         * Builds the asset path, e.g. filename "station" opens json/station.json, and hands the
         * stream to load(InputStream, Class), which closes it; unlike the StationData overload, it
         * writes nothing to saved.json.
         */
        fun <T> load(context: Context, filename: String, clazz: Class<T>): T? {
            try {
                val assetPath = "json/" + filename + ".json"
                val stream = context.assets.open(assetPath)

                return load(stream, clazz)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        private fun getCachedFile(context: Context, filename: String): File? {
            val filesDir = context.filesDir ?: return null

            return File(filesDir, filename)
        }

        /**
         * openFileInput takes only a bare name, so cachedFile.name resolves inside filesDir; a
         * missing saved.json throws, is caught and yields null.
         */
        fun <T> loadSaved(context: Context, clazz: Class<T>): T? {
            try {
                val cachedFile = getCachedFile(context, "saved.json") ?: return null

                return context.openFileInput(cachedFile.name).use { fis -> load(fis, clazz) }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Writes the Gson JSON of value as UTF-8 to filename in private storage; MODE_PRIVATE
         * replaces any earlier content.
         */
        fun <T> save(context: Context, filename: String, value: T) {
            try {
                val cachedFile = getCachedFile(context, filename)

                val gson = GsonBuilder().create()
                val json = gson.toJson(value)

                if (cachedFile == null) return

                context.openFileOutput(cachedFile.name, Context.MODE_PRIVATE).use { fos ->
                    fos.write(json.toByteArray(Charsets.UTF_8))
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Reads the stream into a buffer sized by available(), closes it, decodes it as UTF-8 and
         * maps it to clazz; a top-level JSON value that is not an object makes asJsonObject throw,
         * so null is returned.
         */
        fun <T> load(inputStream: InputStream, clazz: Class<T>): T? {
            try {
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()

                val json = String(buffer, Charsets.UTF_8)

                val el = JsonParser().parse(json).asJsonObject

                val gson = GsonBuilder().create()

                return gson.fromJson(el, clazz)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return null
        }

        /**
         * After parsing, saves the result as saved.json for loadSaved; a failed save is only
         * printed, and the parsed data is still returned.
         */
        fun load(context: Context, filename: String): StationData? {

            try {
                val json: String
                val assetPath = "json/" + filename + ".json"
                val stream = context.assets.open(assetPath)
                val size = stream.available()
                val buffer = ByteArray(size)
                stream.read(buffer)
                stream.close()

                json = String(buffer, Charsets.UTF_8)

                val el = JsonParser().parse(json).asJsonObject

                val gson = GsonBuilder().create()

                val sd = gson.fromJson(el, StationData::class.java)

                // Keep a copy of the parsed asset for loadSaved
                save(context, "saved.json", sd)

                return sd

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }
}
