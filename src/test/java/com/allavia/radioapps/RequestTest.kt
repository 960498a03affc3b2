/*
 * Sends requests from the Contact tab with a name and number already set, and inspects the JSON
 * the station receives. Send appears only once the form is complete: a message, plus artist and
 * track while the track switch is on. Other tests cover switched-off track fields, drawn text, a
 * refused request and the missing-details row.
 */
package com.allavia.radioapps

import android.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.allavia.radioapps.ui.compose.models.model
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

class RequestTest : AppTest() {

    /**
     * Name and number are set before the tab opens, or it shows the Settings row instead of the
     * form.
     */
    private fun openContactWithDetails() {
        launch()
        model.setUserName("Ann")
        model.setUserNumber("0123")
        tab("Contact")
    }

    @Test
    fun aRequestReachesTheStation() {
        openContactWithDetails()
        compose.onNodeWithText("Please enter a message.").assertExists()
        compose.onNodeWithText("Send").assertDoesNotExist()
        compose.onNodeWithText("Message").performTextInput("Play something")
        compose.onNodeWithText("Send").assertExists()
        // onNode needs exactly one toggleable node. This switch turns the track fields on, which
        // hides Send again until both are filled.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Please enter the artist and the track.").assertExists()
        compose.onNodeWithText("Send").assertDoesNotExist()
        compose.onNodeWithText("Artist").performTextInput("Nina Simone")
        compose.onNodeWithText("Track").performTextInput("Feeling Good")
        compose.onNodeWithText("Send").performClick()

        AppHost.runUntil { station.messages.isNotEmpty() }
        val sent = JsonParser.parseString(station.messages.single()).asJsonObject
        assertEquals("Play something", sent["message"].asString)
        assertEquals("Nina Simone", sent["artist"].asString)
        assertEquals("Feeling Good", sent["track"].asString)
        assertEquals("Ann", sent["userName"].asString)
        assertEquals("0123", sent["userNumber"].asString)
        // Waits for sending to finish before reading the toast.
        AppHost.runUntil { !model.sendingRequest.value }
        assertEquals("Your message has been sent to the station.", latestToast())
        // After sending, the app is back on the tab with the Play Button, and the Contact form
        // comes back empty.
        compose.onNodeWithContentDescription("Play Button").assertExists()
        tab("Contact")
        compose.onNodeWithText("Play something").assertDoesNotExist()
    }

    @Test
    fun trackDetailsSwitchedOffAreNotSent() {
        openContactWithDetails()
        compose.onNodeWithText("Message").performTextInput("Hello")
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Artist").performTextInput("Nina Simone")
        compose.onNodeWithText("Track").performTextInput("Feeling Good")
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Send").performClick()
        AppHost.runUntil { station.messages.isNotEmpty() }
        val sent = JsonParser.parseString(station.messages.single()).asJsonObject
        // Switched off after typing, the track fields are sent as empty strings rather than left
        // out.
        assertEquals("", sent["artist"].asString)
        assertEquals("", sent["track"].asString)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun typedTextShowsOnTheField() {
        openContactWithDetails()
        compose.onNodeWithText("Message").performTextInput("MMMM")
        val image = compose.onNodeWithText("MMMM").captureToImage().asAndroidBitmap()
        val pixels = IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }
        // At least one pixel must be near black, with each channel below 20 of 255.
        assertTrue(pixels.any { Color.red(it) < 20 && Color.green(it) < 20 && Color.blue(it) < 20 })
    }

    @Test
    fun aRefusalShowsTheError() {
        station.refusing = true
        openContactWithDetails()
        compose.onNodeWithText("Message").performTextInput("Hello")
        compose.onNodeWithText("Send").performClick()
        // Waits on the toast rather than on sendingRequest, then expects the 503 status in its
        // text and no stored message.
        AppHost.runUntil { ShadowToast.shownToastCount() > 0 }
        assertTrue(latestToast()!!.contains("503"))
        assertTrue(station.messages.isEmpty())
    }

    @Test
    fun withoutDetailsTheSettingsRowOpensSettings() {
        launch()
        tab("Contact")
        // Without details the form is absent, and the hint row leads to the Settings screen.
        compose.onNodeWithText("Message").assertDoesNotExist()
        compose.onNodeWithText("Enter your name and number in Settings to contact the station.").performClick()
        compose.onNodeWithText("Your details").assertExists()
    }
}
