/*
 * Stand-in for the station server, which can't be had here. Over HTTPS on this machine it serves the
 * station data and the sponsor logo from the files under stubs/server/files (each "{server}" in a JSON
 * file becomes its own address), takes the listeners' requests and messages, and streams a tone that it
 * makes itself, with ICY track titles. The setting radioapps.server points the app at it.
 */
package com.allavia.radioapps.stubs

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.sin

class StationServer(private val root: File = File("stubs/server/files")) : AutoCloseable {
    private val server = LocalHttps { request ->
        requests.add("${request.method} ${request.path}")
        when {
            request.path == "/request" -> message(request)
            request.path.startsWith("/stream/") -> stream(request)
            else -> file(request)
        }
    }

    /** Each request as "METHOD /path". */
    val requests = CopyOnWriteArrayList<String>()

    /** The bodies of the requests and messages that listeners sent. */
    val messages = CopyOnWriteArrayList<String>()

    /** While set, requests and messages are refused with HTTP 503. */
    @Volatile var refusing = false

    /** The track title that the stream carries. */
    @Volatile var trackTitle = "Station tone"

    val url: String get() = server.url

    fun start(): StationServer {
        server.start()
        System.setProperty("radioapps.server", url)
        return this
    }

    override fun close() = server.close()

    private fun file(request: LocalHttps.Request) {
        val file = File(root, request.path.removePrefix("/"))
        when {
            !file.isFile -> request.reply(404)
            file.name.endsWith(".png") -> request.reply(200, file.readBytes(), "image/png")
            else -> request.reply(200, file.readText().replace("{server}", url).toByteArray(), "application/json")
        }
    }

    private fun message(request: LocalHttps.Request) {
        if (refusing) return request.reply(503)
        messages.add(request.body.decodeToString())
        request.reply(200)
    }

    /** An endless 440 Hz tone as 16-bit mono WAV, with a StreamTitle block every metaInterval bytes. */
    private fun stream(request: LocalHttps.Request) {
        val rate = 22050
        val metaInterval = 8192
        val icy = request.headers["icy-metadata"] == "1"
        request.head(200, mapOf("Content-Type" to "audio/wav", "icy-name" to "Stand-in station") +
            (if (icy) mapOf("icy-metaint" to metaInterval.toString()) else emptyMap()))
        val out = request.output
        var sinceMeta = 0
        fun audio(bytes: ByteArray) {
            var offset = 0
            while (offset < bytes.size) {
                val count = if (icy) minOf(bytes.size - offset, metaInterval - sinceMeta) else bytes.size - offset
                out.write(bytes, offset, count)
                offset += count
                sinceMeta += count
                if (icy && sinceMeta == metaInterval) {
                    val text = "StreamTitle='$trackTitle';".toByteArray()
                    val blocks = (text.size + 15) / 16
                    out.write(blocks)
                    out.write(text.copyOf(blocks * 16))
                    sinceMeta = 0
                }
            }
        }
        audio(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(-1).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(-1).array())
        var sample = 0L
        while (true) {
            val chunk = ByteBuffer.allocate(rate / 5).order(ByteOrder.LITTLE_ENDIAN)
            while (chunk.hasRemaining()) {
                chunk.putShort((sin(2 * PI * 440 * sample++ / rate) * 8000).toInt().toShort())
            }
            audio(chunk.array())
            out.flush()
            Thread.sleep(100)
        }
    }
}
