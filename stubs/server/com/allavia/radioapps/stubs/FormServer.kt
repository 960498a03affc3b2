/*
 * Stand-in for Google Forms' form-response endpoint, which can't be reached here. It answers the
 * form-response GET over HTTPS on this machine and records each query that it gets, decoded. The
 * setting radioapps.formServer points the app at it.
 */
package com.allavia.radioapps.stubs

import java.util.concurrent.CopyOnWriteArrayList

class FormServer : AutoCloseable {
    private val server = LocalHttps { request ->
        if (request.path.startsWith("/forms/d/e/") && request.path.endsWith("/formResponse")) {
            responses.add(request.query)
            request.reply(200)
        } else {
            request.reply(404)
        }
    }

    /** The query of each form response, decoded. */
    val responses = CopyOnWriteArrayList<String>()

    val url: String get() = server.url

    fun start(): FormServer {
        server.start()
        System.setProperty("radioapps.formServer", url)
        return this
    }

    override fun close() = server.close()
}
