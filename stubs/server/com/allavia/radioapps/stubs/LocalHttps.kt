/*
 * Part of the stand-ins for the servers that the app talks to: an HTTPS server on this machine whose
 * certificate is made at run time, and the trust in it that the run installs for the app's clients.
 */
package com.allavia.radioapps.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

object LocalHttps {
    private val certificate: HeldCertificate by lazy {
        HeldCertificate.Builder().addSubjectAlternativeName("localhost").build().also { trust(it) }
    }

    /** Makes HttpsURLConnection and new OkHttp clients of this JVM trust the run's certificate. */
    private fun trust(certificate: HeldCertificate) {
        val client = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate)
            .addPlatformTrustedCertificates().build()
        SSLContext.setDefault(client.sslContext())
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory())
        val store = File.createTempFile("stand-in", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("stand-in", certificate.certificate)
            store.outputStream().use { store(it, "stand-in".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    /** An HTTPS server on a free port of localhost, not yet started. */
    fun server(): HttpsServer {
        val server = HttpsServer.create(InetSocketAddress("localhost", 0), 0)
        val handshake = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        server.httpsConfigurator = HttpsConfigurator(handshake.sslContext())
        server.executor = Executors.newCachedThreadPool()
        return server
    }

    fun url(server: HttpsServer) = "https://localhost:${server.address.port}/"

    fun reply(exchange: HttpExchange, code: Int, body: ByteArray = ByteArray(0), type: String = "text/plain") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
        exchange.close()
    }
}
