/*
 * Checks where station data comes from: a fresh fetch after the server changes, the saved copy
 * when the server stops, and the bundled data when nothing was saved. It also checks that user
 * details survive a second MainApplication.onCreate, and that RemoteData and AppPreferences read
 * back what they stored.
 */
package com.allavia.radioapps

import com.allavia.radioapps.model.UserDetails
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.general.AppPreferences
import com.allavia.radioapps.ui.compose.models.model
import com.allavia.radioapps.utility.RemoteData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URL

class RefreshTest : AppTest() {

    /** Asks the app for its station data again and waits until the dataLoaded listener has run. */
    private fun update() {
        val service = RadioServiceManager.shared
        val listener = service.getDataLoaded()
        var loaded = false
        // Keeps the existing listener and calls it first, so the app still handles the load. The
        // wrapper stays installed after update returns.
        service.setDataLoaded { listener?.invoke(); loaded = true }
        model.updateStation()
        AppHost.runUntil { loaded }
    }

    @Test
    fun updateShowsWhatChangedOnTheServer() {
        launch()
        assertEquals("https://www.community-radio.example", model.website.value)
        editStation { it.replace("https://www.community-radio.example\"", "https://changed.example\"") }
        update()
        assertEquals("https://changed.example", model.website.value)
        assertEquals("https://changed.example", RadioServiceManager.shared.website)
    }

    @Test
    fun withTheServerStoppedTheSavedCopyIsUsed() {
        launch()
        // The data fetched at launch is expected back, so with the server closed the stream URL is
        // still station.url plus stream/main.
        station.close()
        update()
        assertEquals(station.url + "stream/main", RadioServiceManager.shared.stationInfo?.streamURL)
    }

    @Test
    fun withNothingSavedTheBundledDataIsUsed() {
        // Closed before the first launch, so no saved copy exists and the bundled station-maker
        // stream URL is expected.
        station.close()
        launch()
        assertEquals("https://www.station-maker.example/stream/main", RadioServiceManager.shared.stationInfo?.streamURL)
    }

    @Test
    fun userDetailsAreKeptAcrossRestarts() {
        launch()
        model.setUserName("Ann")
        model.setUserNumber("0123")
        (RuntimeEnvironment.getApplication() as MainApplication).onCreate()
        val details = RadioServiceManager.shared.userDetails
        assertEquals("Ann", details.getUserName())
        assertTrue(details.isDefined())
    }

    @Test
    fun savedListsAndMapsReadBackWhatWasStored() {
        File(folder.root, "json/users.json").writeText("""[{"username": "Ann", "usernumber": "0123"}]""")
        val users = RemoteData(URL(station.url + "json/users.json"), "users", UserDetails::class.java)
        fun fetch(source: RemoteData.DataSource): List<UserDetails>? {
            var result: List<UserDetails>? = null
            // A null list becomes an empty one so the wait ends; single() then fails the test
            // instead of waiting for the timeout.
            users.fetch(source) { list, _ -> result = list ?: emptyList() }
            AppHost.runUntil { result != null }
            return result
        }
        assertEquals("Ann", fetch(RemoteData.DataSource.remote)!!.single().getUserName())
        assertEquals("Ann", fetch(RemoteData.DataSource.saved)!!.single().getUserName())

        val details = UserDetails().apply { setUserName("Ann") }
        AppPreferences.shared!!.setMap("users", mapOf("ann" to details))
        assertEquals("Ann", AppPreferences.shared!!.getMap("users", UserDetails::class.java)["ann"]!!.getUserName())
    }
}
