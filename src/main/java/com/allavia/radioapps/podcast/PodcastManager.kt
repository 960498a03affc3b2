/*
 * Fetches an RSS feed on a background thread and converts it into a PodFeed with Podcast items. It
 * hands the result back through a Handler, so the callback runs on the Handler's thread. A non-RSS
 * feed or any exception yields null.
 */
package com.allavia.radioapps.podcast

import android.os.Handler
import android.os.Message
import com.einmalfel.earl.EarlParser
import com.einmalfel.earl.Feed
import com.einmalfel.earl.RSSFeed
import java.net.URL

class PodcastManager {

    companion object {
        /**
         * This is the single shared instance; the class holds no state, so each load call is
         * independent.
         */
        val shared = PodcastManager()
    }

    fun load(url: URL, completed: (PodFeed?) -> Unit) {

        // The no-argument Handler binds to the calling thread's Looper, so load must be called
        // from a thread that has one, and completed runs there.
        val handler: Handler = object : Handler() {
            public override fun handleMessage(msg: Message) {
                // Success messages carry a PodFeed in obj; the error messages leave obj unset, so
                // they fall through to null.
                if (msg.obj is PodFeed) {
                    val pf: PodFeed = msg.obj as PodFeed
                    completed(pf)
                } else {
                    completed(null)
                }
            }
        }

        val th: Thread = object : Thread() {
            override fun run() {
                try {
                    var stream = url.openConnection().getInputStream()
                    // use closes the stream even when parsing throws.
                    val event: Feed? = stream.use { EarlParser.parse(it, 400) }

                    // Only RSS feeds are mapped; any other feed type from the parser takes the
                    // null path.
                    var rssFeed = event as? RSSFeed
                    if (rssFeed != null) {
                        val podFeed = PodFeed(
                            title = rssFeed.title,
                            description = rssFeed.description,
                            copyright = rssFeed.copyright ?: "",
                            image = rssFeed.image?.url?.toString(),
                        )

                        val podcasts = mutableListOf<Podcast>()
                        for (rssItem in rssFeed.items) {
                            // Prefers the first media content URL and falls back to the item link;
                            // if both are null, the link becomes an empty string.
                            val mediaUrl = rssItem.media?.contents?.firstOrNull()?.url ?: rssItem.link
                            // The iTunes summary wins over the plain description, so an item that
                            // has both uses its summary.
                            val description = rssItem.itunes?.summary ?: rssItem.description ?: ""
                            val podcast = Podcast(
                                rssItem.title ?: "",
                                description,
                                mediaUrl?.toString() ?: "",
                                rssItem.author ?: "",
                                rssItem.publicationDate
                            )
                            println(rssItem.title)
                            podcasts.add(podcast)
                        }

                        // Items are assigned only after the loop, so the PodFeed is complete
                        // before it is posted.
                        podFeed.items = podcasts
                        val msg: Message = handler.obtainMessage(1, podFeed)
                        handler.sendMessage(msg)
                    } else {
                        val msg: Message = handler.obtainMessage()
                        handler.sendMessage(msg)
                    }
                } catch (e: Exception) {
                    val msg: Message = handler.obtainMessage()
                    handler.sendMessage(msg)
                }
            }
        }
        th.start()

    }
}
