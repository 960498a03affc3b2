/*
 * Wraps the default SharedPreferences in a process-wide singleton that stores strings,
 * Gson-encoded objects and maps of Gson-encoded values. initialise must run before shared is read,
 * because shared stays null until then. Every setter writes through one shared editor and commits
 * synchronously.
 */
package com.allavia.radioapps.ui.general

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.HashMap

/**
 * Usage: Initialise with context in application startup and use from anywhere else
 * by calling shared
 */
class AppPreferences private constructor(context: Context) {
    private val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
    private val preferencesEditor: SharedPreferences.Editor = preferences.edit()

    fun getString(key: String, defValue: String? = null): String? {
        // A missing key, a null default and a stored "&&&" all come back as null, because each is
        // mapped to this marker first.
        val undefinedSign = "&&&"
        val _defValue: String = defValue ?: undefinedSign
        val value: String = preferences.getString(key, _defValue) ?: undefinedSign
        return when (value == undefinedSign) {
            true -> null
            false -> value
        }
    }

    fun setString(key: String, value: String) {
        preferencesEditor.putString(key, value)
        // commit writes to disk before returning, so a read right after sees the new value.
        preferencesEditor.commit()
    }

    fun remove(key: String) {
        preferencesEditor.remove(key)
        preferencesEditor.commit()
    }

    fun <T> getObject(key: String, defValue: T?, clazz: Class<T>): T? {
        val value: String? = preferences.getString(key, null)
        if (value == null)
            return defValue
        val gson = Gson()
        // The stored JSON is decoded into clazz; defValue is used only when the key is absent.
        return gson.fromJson(value, clazz)
    }

    fun <T> setObject(key: String, obj: T) {
        val gson = Gson()
        val value = gson.toJson(obj)
        preferencesEditor.putString(key, value)
        preferencesEditor.commit()
    }

    fun <T> getMap(key: String, valuesClazz: Class<T>): Map<String, T> {
        val defaultMap = HashMap<String, T>()
        val jsonMap: String? = preferences.getString(key, null)
        if (jsonMap == null)
            return defaultMap
        val gson = Gson()
        // Stored values are JSON strings keyed by name
        val type = object : TypeToken<Map<String?, String?>?>() {}.type
        val jsonMapDict = gson.fromJson(
            jsonMap,
            type
        ) as Map<String, String>?
        if (jsonMapDict == null)
            return defaultMap
        val result = HashMap<String, T>()
        // Each value is decoded on its own: setMap("k", mapOf("a" to 1)) stores {"a":"1"}, and
        // here "1" is parsed with valuesClazz back to 1.
        jsonMapDict.keys.forEach { arrayKey ->
            val item = gson.fromJson(jsonMapDict[arrayKey], valuesClazz)
            result[arrayKey] = item
        }
        return result
    }

    fun <T> setMap(key: String, map: Map<String, T>) {
        // Each value is stored as its own JSON string, as getMap reads it.
        setObject(key, map.mapValues { Gson().toJson(it.value) })
    }

    companion object {
        var shared: AppPreferences? = null
            private set

        fun initialise(context: Context) {
            // Calling again replaces the instance; only the application context is kept, so no
            // activity is held.
            shared = AppPreferences(context)
        }
    }
}
