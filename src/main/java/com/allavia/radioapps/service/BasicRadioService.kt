/*
 * Gives the station's colours, links, streams and user details from a StationData, replaces that
 * data with the server's copy on refresh, and posts listener requests to the server. refresh swaps
 * in the fetched station, keeps the chosen sub-station by its id, and then calls the dataLoaded
 * listener. request builds its JSON body on the calling thread, posts it on a worker thread and
 * reports the result on the main looper. Each assignment to userDetails is also saved in
 * AppPreferences.
 */
package com.allavia.radioapps.service

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.model.StationInfo
import com.allavia.radioapps.model.UserDetails
import com.allavia.radioapps.ui.general.AppPreferences
import com.allavia.radioapps.utility.AppDefaults
import com.allavia.radioapps.utility.RemoteData
import com.google.gson.Gson
import java.net.URL
import java.security.MessageDigest
import javax.net.ssl.HttpsURLConnection
import kotlin.concurrent.thread

/**
 * The station as StationData describes it, refreshed from the station server.
 */
class BasicRadioService(private var station: StationData, user: UserDetails) : RadioService {

    /**
     * Holds the text that request passes to callback.error.
     */
    class ServiceError(val message: String)

    /**
     * server reads the system property on every access, so a change to the property applies to the
     * next request without building a new service.
     */
    companion object {
        /**
         * The station server. The system property radioapps.server points the app at another one.
         */
        val server: String
            get() = System.getProperty("radioapps.server") ?: "https://www.station-maker.example/"

        private const val userDetailsKey = "userDetails"
    }

    private var active: StationInfo? = null
    private var dataLoaded: (() -> Unit)? = null

    override var configuredFromRemoteData = false
        private set

    override var userDetails: UserDetails =
        AppPreferences.shared?.getObject(userDetailsKey, null, UserDetails::class.java) ?: user
        set(value) {
            field = value
            // Saving on every assignment means a later instance starts from the saved details
            // rather than from the constructor's user.
            AppPreferences.shared?.setObject(userDetailsKey, value)
        }

    override val isActive: Boolean get() = station.active
    override fun hasMultiStation(): Boolean = station.hasMultiStation

    /**
     * Each colour is parsed again on every read, and a missing or unparseable string falls back to
     * the default: a null backgroundColor gives white.
     */
    override val backgroundColor: Int get() = color(station.backgroundColor, Color.WHITE)
    override val foregroundColor: Int get() = color(station.foregroundColor, Color.BLACK)
    override val barColor: Int get() = color(station.barColor, Color.BLACK)
    override val barIconColor: Int get() = color(station.barIconColor, Color.WHITE)

    override val podcastURL: String? get() = station.podcastURL
    override val donationURL: String? get() = station.donationsURL
    override val website: String? get() = station.website
    override val phoneNumber: String? get() = station.stationNumber
    override val about: String? get() = station.about
    override val sponsor: StationData.Sponsor? get() = station.sponsor
    override fun showContactTab(): Boolean = station.showContactTab

    override val subStations: List<StationInfo> get() = station.streams
    override var activeSubStation: StationInfo?
        get() = active ?: station.streams.firstOrNull()
        set(value) {
            // Setting null makes the getter fall back to the first stream again.
            active = value
        }
    /**
     * stationInfo is null only when no sub-station is chosen and the stream list is empty.
     */
    override val stationInfo: StationInfo? get() = activeSubStation

    override fun getDataLoaded(): (() -> Unit)? = dataLoaded

    override fun setDataLoaded(listener: () -> Unit) {
        dataLoaded = listener
    }

    /**
     * runCatching turns the exception that Color.parseColor throws on an unparseable string into
     * null, so the default is used instead.
     */
    private fun color(value: String?, default: Int): Int = value?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: default

    /**
     * Loads the station that AppDefaults.useStation names, or the app's own, and tells the dataLoaded
     * listener on the main thread.
     */
    override fun refresh() {
        // An empty useStation selects "data", so the fetch reads json/data.json from the server.
        val name = AppDefaults.useStation.ifEmpty { "data" }
        RemoteData(URL("${server}json/$name.json"), "data", StationData::class.java)
            .fetchSingle(RemoteData.DataSource.remote) { data, _ ->
                if (data != null) {
                    station = data
                    // The chosen sub-station is kept only if the new data has one with the same
                    // substationId; otherwise active becomes null and the first stream is used.
                    active = active?.let { chosen -> data.streams.find { it.substationId == chosen.substationId } }
                    configuredFromRemoteData = true
                }
                // The listener is called even when data is null, so it cannot assume the station
                // changed.
                dataLoaded?.invoke()
            }
    }

    override fun request(artist: String, track: String, message: String, callback: RadioService.Callback) {
        // Reading userDetails once means all four user fields come from the same object.
        val user = userDetails
        val body = Gson().toJson(mapOf(
            "artist" to artist,
            "track" to track,
            "message" to message,
            "station" to stationInfo?.stationName,
            "userName" to user.getUserName(),
            "userNickname" to user.getUserNickname(),
            "userNumber" to user.getUserNumber(),
            "deviceId" to user.deviceId
        ))
        // The network call runs on a worker thread, and the callback is posted back to the main
        // looper when it finishes.
        thread {
            val error = try {
                val connection = URL("${server}request").openConnection() as HttpsURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
                // Reading responseCode sends the request and waits for the status. Any 2xx counts
                // as success: 204 calls ok, and 302 calls error with the code in the text.
                val code = connection.responseCode
                connection.disconnect()
                if (code in 200..299) null else ServiceError("The station refused the message (HTTP $code).")
            } catch (e: Exception) {
                ServiceError("The station could not be reached: ${e.localizedMessage}")
            }
            // Both outcomes reach the callback on the main thread, whichever thread ran the
            // request.
            Handler(Looper.getMainLooper()).post {
                if (error == null) callback.ok() else callback.error(error)
            }
        }
    }

    override fun message(message: String, callback: RadioService.Callback) {
        // A plain message is sent as a request with an empty artist and an empty track.
        request("", "", message, callback)
    }

    /**
     * Binds the secret to this device: the SHA-256 hex digest of the secret and the device id.
     */
    override fun applySecret(secret: String): String =
        MessageDigest.getInstance("SHA-256").digest((secret + userDetails.deviceId).toByteArray())
            .joinToString("") { "%02x".format(it) }
}
