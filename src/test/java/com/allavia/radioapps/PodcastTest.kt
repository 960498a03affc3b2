/*
 * Serves feed files from the station's folder and loads them through PodcastManager.shared,
 * turning its callback into a plain return value. One RSS feed checks every field the manager
 * maps. An Atom document and a stopped server each give null.
 */
package com.allavia.radioapps

import com.allavia.radioapps.podcast.PodFeed
import com.allavia.radioapps.podcast.PodcastManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File
import java.net.URL

class PodcastTest : AppTest() {

    /**
     * Runs the main looper until the callback sets done; result stays null if the callback
     * delivers null.
     */
    private fun load(url: String): PodFeed? {
        var done = false
        var result: PodFeed? = null
        PodcastManager.shared.load(URL(url)) { result = it; done = true }
        AppHost.runUntil { done }
        return result
    }

    /**
     * Files written under folder.root are fetched from station.url plus the same name.
     */
    private fun serve(name: String, text: String) = File(folder.root, name).writeText(text)

    @Test
    fun anRssFeedArrivesWithItsItems() {
        serve("podcast.rss", """<?xml version="1.0"?>
            <rss version="2.0" xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd" xmlns:media="http://search.yahoo.com/mrss/">
            <channel><title>Shows</title><description>Our shows</description><copyright>Radio</copyright>
              <image><url>https://radio.example/art.png</url></image>
              <item><title>One</title><link>https://radio.example/1</link><description>First</description>
                <itunes:summary>The first show</itunes:summary><author>Ann</author>
                <pubDate>Tue, 01 Dec 2026 10:00:00 +0000</pubDate>
                <media:content url="https://radio.example/1.mp3" type="audio/mpeg"/></item>
              <item><title>Two</title><link>https://radio.example/2</link><description>Second</description></item>
              <item><title>Three</title><link>https://radio.example/3</link></item>
            </channel></rss>""")
        val feed = load(station.url + "podcast.rss")!!
        assertEquals("Shows", feed.title)
        assertEquals("Our shows", feed.description)
        assertEquals("Radio", feed.copyright)
        assertEquals("https://radio.example/art.png", feed.image)
        assertEquals(listOf("One", "Two", "Three"), feed.items.map { it.title })
        val first = feed.items[0]
        // For the first item, the iTunes summary wins over description and the media:content URL
        // wins over link. Items without them fall back to description and link.
        assertEquals("The first show", first.description)
        assertEquals("https://radio.example/1.mp3", first.link)
        assertEquals("Ann", first.author)
        assertEquals(1796119200000L, first.publicationDate!!.time)
        assertEquals("Second", feed.items[1].description)
        assertEquals("https://radio.example/2", feed.items[1].link)
        // An item with no description gives an empty string, not null.
        assertEquals("", feed.items[2].description)
    }

    @Test
    fun anAtomFeedGivesNull() {
        serve("atom.xml", """<feed xmlns="http://www.w3.org/2005/Atom"><title>Shows</title></feed>""")
        // The root is feed, not rss, so no RSS channel is found and the load gives null.
        assertNull(load(station.url + "atom.xml"))
    }

    @Test
    fun anUnreachableFeedGivesNull() {
        station.close()
        assertNull(load(station.url + "podcast.rss"))
    }
}
