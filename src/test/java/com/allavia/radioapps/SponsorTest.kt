/*
 * Checks the sponsor card and the header links. cards lists the fragments tagged sponsor, so a
 * test can count how often the card was opened. Links are checked through the intent of the next
 * started activity.
 */
package com.allavia.radioapps

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SponsorTest : AppTest() {

    private fun cards(activity: MainActivity) = activity.supportFragmentManager.fragments.filter { it.tag == "sponsor" }

    @Test
    fun theCardOpensOnceWithTheSponsor() {
        val activity = launch(keepSponsorCard = true)
        compose.onNodeWithText("Our sponsor this month").assertExists()
        // Waits until the logo has been requested from the station.
        AppHost.runUntil { "GET /sponsor/logo.png" in station.requests }
        tab("Settings")
        // Leaving the Listen tab and coming back must not open a second card.
        tab("Listen")
        assertEquals(1, cards(activity).size)

        compose.onNodeWithText("https://www.harbour-bakery.example").performClick()
        val intent = nextStartedActivity()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://www.harbour-bakery.example"), intent.data)
    }

    @Test
    fun unreadableColoursKeepTheTheme() {
        // Both colours are replaced with text that is not a valid colour; the card must still
        // show.
        editStation { it.replace("#F39C12", "#5566").replace("#1B4F72", "blau") }
        launch(keepSponsorCard = true)
        compose.onNodeWithText("Our sponsor this month").assertExists()
    }

    @Test
    fun theSummaryOpensTheCardAgain() {
        val activity = launch()
        // Without keepSponsorCard no card is open; tapping the sponsor's name then opens one as a
        // dialog.
        assertTrue(cards(activity).isEmpty())
        compose.onNodeWithText("Sponsored by").assertExists()
        compose.onNodeWithText("Harbour Bakery").performClick()
        compose.waitForIdle()
        assertEquals(1, cards(activity).size)
        assertTrue((cards(activity).single() as DialogFragment).showsDialog)
    }

    @Test
    fun theHeaderShowsTheLogoAndItsLink() {
        launch()
        compose.onNodeWithContentDescription("App Logo").assertExists()
        compose.onNodeWithText("About this app").performClick()
        val intent = nextStartedActivity()!!
        assertEquals(Uri.parse("https://www.station-maker.example"), intent.data)
        // The link must start in a new task.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
