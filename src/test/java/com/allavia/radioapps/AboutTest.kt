/*
 * Tests the Listen tab's menu through its icon buttons, which all carry the content description
 * "button" and are picked by position. Each test opens the menu, follows one entry, and checks
 * either the text shown or the intents the app starts, read from Robolectric's record of started
 * activities. texts walks the Android view tree, because the About statement and the power help
 * text are found there rather than among the Compose nodes.
 */
package com.allavia.radioapps

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Listen tab's menu: Home, Info (About), Warning (power help), and Share. */
class AboutTest : AppTest() {

    /**
     * Menu entries are picked by their position among all "button" nodes, so a change in the
     * button order changes what each index opens.
     */
    private fun listenButton(index: Int) = compose.onAllNodesWithContentDescription("button")[index].performClick()

    private fun openMenuItem(index: Int) {
        listenButton(0)
        listenButton(index)
    }

    /**
     * Collects TextView text depth-first through nested ViewGroups; any other view adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun infoShowsTheStationAndItsLinks() {
        val activity = launch()
        openMenuItem(2)
        listOf("Call", "+44 1632 960000", "Website", "Donations", "https://www.community-radio.example/donate")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // single fails if no text, or more than one, starts with "About".
        val statement = texts(activity.window.decorView).single { it.startsWith("About") }
        assertTrue(statement.contains("About Community Radio"))
        assertTrue(statement.contains("We are a community station run by volunteers."))

        compose.onNodeWithText("https://www.community-radio.example").performClick()
        val website = nextStartedActivity()!!
        assertEquals(Intent.ACTION_VIEW, website.action)
        assertEquals(Uri.parse("https://www.community-radio.example"), website.data)

        compose.onNodeWithText("+44 1632 960000").performClick()
        // The first tap without CALL_PHONE only asks for the permission and starts no call; once
        // it is granted, the same tap starts ACTION_CALL with a tel: URI of the number.
        assertTrue(Manifest.permission.CALL_PHONE in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertNotEquals(Intent.ACTION_CALL, nextStartedActivity()?.action)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        compose.onNodeWithText("+44 1632 960000").performClick()
        val call = nextStartedActivity()!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+44 1632 960000", call.dataString)
    }

    @Test
    fun warningShowsThePowerHelp() {
        val activity = launch()
        openMenuItem(3)
        compose.onNodeWithText("Power help").assertExists()
        assertTrue(texts(activity.window.decorView).any { it.contains("Keep Community Radio playing") })
    }

    @Test
    fun homeOpensTheWebsiteAndShareOffersASend() {
        launch()
        openMenuItem(1)
        assertEquals(Uri.parse("https://www.community-radio.example"), nextStartedActivity()!!.data)

        listenButton(1)
        // Lets pending UI work finish so that the chooser has been started before it is read.
        compose.waitForIdle()
        val chooser = nextStartedActivity()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The getParcelableExtra form without a class argument is deprecated on newer APIs, so its
        // warning is suppressed here.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Community Radio", send.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
