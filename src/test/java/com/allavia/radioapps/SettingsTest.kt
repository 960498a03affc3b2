/*
 * Checks the Settings screen: details typed there unlock the Contact form, and the Privacy row
 * opens and closes its alert. A particular name and number pair reveals a Debug section. That
 * section's switch and station field set AppDefaults, and Update then loads the named station
 * file.
 */
package com.allavia.radioapps

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.allavia.radioapps.ui.compose.models.model
import com.allavia.radioapps.utility.AppDefaults
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class SettingsTest : AppTest() {

    /**
     * Scrolls the field into view and clears it, so the new text replaces what was there instead
     * of extending it.
     */
    private fun type(field: String, text: String) {
        compose.onNodeWithText(field).performScrollTo().performTextClearance()
        compose.onNodeWithText(field).performTextInput(text)
    }

    @Test
    fun detailsReachTheContactTab() {
        launch()
        tab("Settings")
        type("Name", "Ann")
        type("Phone number", "0123")
        tab("Contact")
        compose.onNodeWithText("Message").assertExists()
    }

    @Test
    fun thePrivacyAlertOpensAndCloses() {
        launch()
        tab("Settings")
        compose.onNodeWithText("Privacy").performClick()
        compose.onNodeWithText("Your name, nickname and number stay on this device.").assertExists()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Your name, nickname and number stay on this device.").assertDoesNotExist()
    }

    @Test
    fun theStationSectionIsBehindTheEasterEgg() {
        // A second station file, other.json, differs from data.json only in its website, so the
        // update can be told apart.
        File(folder.root, "json/data.json").copyTo(File(folder.root, "json/other.json"))
        File(folder.root, "json/other.json").apply { writeText(readText().replace("https://www.community-radio.example\"", "https://other.example\"")) }
        launch()
        tab("Settings")
        type("Name", "stationowner")
        // The name alone is not enough; Debug appears only once the number matches as well.
        compose.onNodeWithText("Debug").assertDoesNotExist()
        type("Phone number", "5t4t10n")
        compose.onNodeWithText("Debug").assertExists()

        compose.onNode(isToggleable()).performScrollTo().performClick()
        assertTrue(AppDefaults.useDebug)
        // The entered value is stored trimmed of its spaces.
        compose.onNodeWithText("Station to use").performScrollTo().performTextInput(" other ")
        assertEquals("other", AppDefaults.useStation)
        compose.onNodeWithText("Update").performScrollTo().performClick()
        AppHost.runUntil { model.website.value == "https://other.example" }
        assertTrue("GET /json/other.json" in station.requests)

        // Changing the name hides the section again.
        type("Name", "someone")
        compose.onNodeWithText("Debug").assertDoesNotExist()
    }
}
