/*
 * Stand-in for the RSS parser com.einmalfel.earl, which no registry here serves. It holds only what
 * PodcastManager calls: EarlParser.parse, Feed, RSSFeed and the item, image, media and iTunes parts
 * that it reads. The XML work is done by the platform's DOM parser.
 */
package com.einmalfel.earl

import org.w3c.dom.Element
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory

interface Feed

/** A document whose root is not an RSS one, such as an Atom feed. */
class OtherFeed(val rootName: String) : Feed

class RSSFeed(
    val title: String,
    val description: String,
    val copyright: String?,
    val image: RSSImage?,
    val items: List<RSSItem>
) : Feed

class RSSImage(val url: URL)

class RSSItem(
    val title: String?,
    val link: URL?,
    val description: String?,
    val author: String?,
    val publicationDate: Date?,
    val media: MediaItem?,
    val itunes: ItunesItem?
)

class MediaItem(val contents: List<MediaContent>)

class MediaContent(val url: URL)

class ItunesItem(val summary: String?)

object EarlParser {
    private const val itunesNamespace = "http://www.itunes.com/dtds/podcast-1.0.dtd"
    private const val mediaNamespace = "http://search.yahoo.com/mrss/"

    /**
     * Reads an RSS document with at most maxItems items.
     */
    @JvmStatic
    fun parse(stream: InputStream, maxItems: Int): Feed {
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        val root = stream.use { factory.newDocumentBuilder().parse(it) }.documentElement
        val channel = root.children("channel").firstOrNull()
        if (root.localName != "rss" || channel == null) return OtherFeed(root.localName ?: root.tagName)

        return RSSFeed(
            title = channel.text("title") ?: "",
            description = channel.text("description") ?: "",
            copyright = channel.text("copyright"),
            image = channel.children("image").firstOrNull()?.text("url")?.let { RSSImage(URL(it)) },
            items = channel.children("item").take(maxItems).map { item ->
                val contents = item.children("content", mediaNamespace).map { MediaContent(URL(it.getAttribute("url"))) }
                RSSItem(
                    title = item.text("title"),
                    link = item.text("link")?.let { URL(it) },
                    description = item.text("description"),
                    author = item.text("author"),
                    publicationDate = item.text("pubDate")?.let { date(it) },
                    media = if (contents.isEmpty()) null else MediaItem(contents),
                    itunes = item.text("summary", itunesNamespace)?.let { ItunesItem(it) }
                )
            }
        )
    }

    private fun Element.children(name: String, namespace: String? = null): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()
            .filter { it.localName == name && it.namespaceURI == namespace }

    private fun Element.text(name: String, namespace: String? = null): String? =
        children(name, namespace).firstOrNull()?.textContent?.trim()

    private fun date(text: String): Date? =
        try {
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text)
        } catch (e: Exception) {
            null
        }
}
