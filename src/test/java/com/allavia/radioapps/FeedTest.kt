/*
 * Tests the choice of stream in the Listen screen and in Settings, with PacedAudioTrack installed
 * as a shadow so that playback can run. The served station lists streams named Main and Gold. The
 * tests pick one and then check the button label, the stream path the server is asked for and the
 * Settings check mark; they also check that a single stream hides every choice.
 */
package com.allavia.radioapps

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.allavia.radioapps.media.PlayerStatus
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(shadows = [PacedAudioTrack::class])
class FeedTest : AppTest() {

    @Test
    fun theDialogListsTheStreamsAndRenamesTheButton() {
        launch()
        compose.onNodeWithText("Main").performClick()
        compose.onNodeWithText("Select a feed").assertExists()
        compose.onNodeWithText("Gold").performClick()
        compose.onNodeWithText("Select a feed").assertDoesNotExist()
        compose.onNodeWithText("Gold").assertExists()
        compose.onNodeWithText("Main").assertDoesNotExist()
    }

    @Test
    fun aPlayAfterTheChangeAsksForTheNewStream() {
        val player = launchWithPlayer()
        compose.onNodeWithText("Main").performClick()
        compose.onNodeWithText("Gold").performClick()
        compose.onNodeWithContentDescription("Play Button").performClick()
        AppHost.runUntil { player.playerStatusLiveData.value == PlayerStatus.playing }
        // station.requests records each request line, so this proves that the play fetched only
        // the gold stream path.
        assertTrue("GET /stream/gold" in station.requests)
        assertTrue("GET /stream/main" !in station.requests)
    }

    @Test
    fun settingsMovesTheCheckMark() {
        launch()
        tab("Settings")
        // A stream counts as checked when its node has the text, the "Info" description and a
        // click action; exactly one stream should match at a time.
        val checked = { name: String -> hasText(name) and hasContentDescription("Info") and hasClickAction() }
        compose.onNode(checked("Main")).assertExists()
        compose.onNode(checked("Gold")).assertDoesNotExist()
        compose.onNodeWithText("Gold").performClick()
        compose.onNode(checked("Gold")).assertExists()
        compose.onNode(checked("Main")).assertDoesNotExist()
    }

    @Test
    fun oneStreamOffersNoChoice() {
        // Cuts the JSON before the second stream entry and then closes the array and object,
        // leaving one stream. This depends on the exact indentation of the served file.
        editStation { it.substringBefore("    },\n    {") + "    }\n  ],\n  \"active\": true\n}\n" }
        launch()
        compose.onNodeWithText("Main").assertDoesNotExist()
        tab("Settings")
        compose.onNodeWithText("Feeds").assertDoesNotExist()
        compose.onNodeWithText("Main").assertDoesNotExist()
    }
}
