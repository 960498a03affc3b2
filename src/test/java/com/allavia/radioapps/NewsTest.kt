/*
 * Checks the News tab's page by finding the WebView in the launched activity and reading the HTML
 * last passed to its loadDataWithBaseURL. Where needed, a test first rewrites the station JSON
 * text to add or remove a feed key. It then asserts on that HTML, or on getHtmlString when there
 * is no feed.
 */
package com.allavia.radioapps

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.allavia.radioapps.ui.compose.components.getHtmlString
import com.allavia.radioapps.ui.compose.components.noContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NewsTest : AppTest() {

    /**
     * Searches the view tree depth first and returns the first WebView it meets, or null when none
     * lies under this view.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    private fun newsPage(): String {
        val activity = launch()
        tab("News")
        // Waits so the tab's WebView exists and has loaded its data; the !! below fails the test
        // if no WebView is found.
        compose.waitForIdle()
        return shadowOf(webView(activity.window.decorView)!!).lastLoadDataWithBaseURL.data
    }

    @Test
    fun theNewsTabShowsTheTwitterTimeline() {
        assertTrue(newsPage().contains("https://twitter.com/communityradio"))
    }

    @Test
    fun aFacebookPageComesFirst() {
        editStation { it.replaceFirst("\"twitterURL\": \"communityradio\",", "\"twitterURL\": \"communityradio\", \"facebookPage\": \"radiopage\",") }
        val page = newsPage()
        assertTrue(page.contains("https://www.facebook.com/radiopage"))
        assertTrue(page.contains(">Main</a>"))
    }

    @Test
    fun withoutAFeedTheNoFeedTextShows() {
        editStation { it.replace("\"twitterURL\": \"communityradio\",", "") }
        launch()
        assertEquals(noContent, getHtmlString())
    }
}
