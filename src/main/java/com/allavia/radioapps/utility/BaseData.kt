/*
 * Maps a JSON source to objects of clazz using Gson, with subclasses supplying the input and
 * output streams. The item property reads one object, getData reads a top-level array, and setItem
 * and setData write a value back as JSON text. Parse errors are printed rather than thrown, and a
 * null stream skips reading or writing.
 */
package com.allavia.radioapps.utility

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.ArrayList

abstract class BaseData<T>(name: String, clazz: Class<T>) {
    val name: String = name
    val clazz: Class<T> = clazz
    protected abstract fun getInputStream(): InputStream?
    protected abstract fun getOutputStream(): OutputStream?

    @Throws(IOException::class)
    protected fun read(stream: InputStream): List<T>? {
        try {
            // asJsonArray throws if the top level is not an array, so a single object lands in the
            // catch and gives null.
            val input: JsonArray = JsonParser.parseReader(InputStreamReader(stream)).asJsonArray
            val gson: Gson = GsonBuilder().create()
            val result: MutableList<T> = ArrayList<T>()
            for (item in input) {
                // Each element is converted to clazz on its own; for example, [{...},{...}] yields
                // a two-element list in source order.
                result.add(gson.fromJson(item, clazz))
            }
            stream.close()
            return result
        } catch (ex: Exception) {
            stream.close()
            ex.printStackTrace()
        }
        return null
    }

    @get:Throws(IOException::class)
    val item: T?
        get() {
            val stream: InputStream? = getInputStream()
            if (stream != null) {
                try {
                    // Unlike read, this accepts any top-level JSON and hands the whole tree to
                    // Gson as one value.
                    val input: JsonElement? = JsonParser.parseReader(InputStreamReader(stream))
                    val gson: Gson = GsonBuilder().create()
                    val result: T? = gson.fromJson(input, clazz)
                    stream.close()
                    return result
                } catch (ex: Exception) {
                    stream.close()
                    ex.printStackTrace()
                }
            }
            return null
        }

    fun setItem(value: T) {
        try {
            val gson: Gson = GsonBuilder().create()
            val items: String = gson.toJson(value)
            val stream: OutputStream? = getOutputStream()
            if (stream != null) {
                // Kotlin's toByteArray encodes the JSON text as UTF-8.
                stream.write(items.toByteArray())
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun getData(): List<T> {
        val stream: InputStream? = getInputStream()
        val result: List<T>? = if (stream == null) null else read(stream)
        // A null stream and a failed parse both yield an empty list, the same as an empty JSON
        // array.
        return result ?: emptyList()
    }

    fun setData(value: List<T>) {
        try {
            val gson: Gson = GsonBuilder().create()
            // The whole list becomes one JSON array, which is the shape read expects back.
            val items: String = gson.toJson(value)
            val stream: OutputStream? = getOutputStream()
            if (stream != null) {
                stream.write(items.toByteArray())
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }
}
