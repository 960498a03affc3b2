/*
 * Checks the first screen: the four tabs, the header link and the Play Button, with the station's
 * bar colour on both the status bar and AppTheme. Switching off showContactTab and removing the
 * Twitter feed must hide the Contact and News tabs.
 */
package com.allavia.radioapps

import android.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.allavia.radioapps.ui.compose.theme.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun startShowsTheTabsInTheStationColours() {
        val activity = launch()
        listOf("Listen", "Contact", "News", "Settings").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("About this app").assertExists()
        compose.onNodeWithContentDescription("Play Button").assertExists()
        assertEquals(Color.parseColor("#1B4F72"), activity.window.statusBarColor)
        assertEquals(Color.parseColor("#1B4F72"), AppTheme.appColorTheme.barColor.toArgb())
    }

    @Test
    fun contactAndNewsTabsFollowTheStationData() {
        // Each edit removes one tab, while Listen stays.
        editStation { it.replace("\"showContactTab\": true", "\"showContactTab\": false").replace("\"twitterURL\": \"communityradio\",", "") }
        launch()
        compose.onNodeWithText("Listen").assertExists()
        compose.onNodeWithText("Contact").assertDoesNotExist()
        compose.onNodeWithText("News").assertDoesNotExist()
    }
}
