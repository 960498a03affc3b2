/*
 * Stand-in for Google Forms' form-response endpoint, which can't be reached here. It answers the
 * form-response GET over HTTPS on this machine and records each query that it gets. The setting
 * radioapps.formServer points the app at it.
 */
package com.allavia.radioapps.stubs

import java.util.concurrent.CopyOnWriteArrayList

class FormServer : AutoCloseable {
    private val server = LocalHttps.server()

    /** The query of each form response, decoded. */
    val responses = CopyOnWriteArrayList<String>()

    val url: String get() = LocalHttps.url(server)

    init {
        server.createContext("/forms/d/e/") { exchange ->
            if (exchange.requestURI.path.endsWith("/formResponse")) {
                responses.add(exchange.requestURI.query ?: "")
                LocalHttps.reply(exchange, 200)
            } else {
                LocalHttps.reply(exchange, 404)
            }
        }
    }

    fun start(): FormServer {
        server.start()
        System.setProperty("radioapps.formServer", url)
        return this
    }

    override fun close() = server.stop(0)
}
