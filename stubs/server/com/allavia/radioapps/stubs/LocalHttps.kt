/*
 * Part of the stand-ins for the servers that the app talks to: a small HTTPS/1.1 server on this
 * machine, one request for each connection, whose certificate is made at run time, and the trust in
 * it that the run installs for the app's clients. Header names go out exactly as given, as stream
 * servers send them.
 */
package com.allavia.radioapps.stubs

import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

class LocalHttps(private val handle: (Request) -> Unit) : AutoCloseable {

    class Request(val method: String, val target: String, val headers: Map<String, String>, val body: ByteArray,
                  val output: OutputStream) {
        val path: String get() = target.substringBefore('?')
        val query: String get() = URLDecoder.decode(target.substringAfter('?', ""), "UTF-8")

        fun head(code: Int, headers: Map<String, String>) {
            val lines = headers.entries.joinToString("") { "${it.key}: ${it.value}\r\n" }
            output.write("HTTP/1.1 $code Stand-in\r\n${lines}Connection: close\r\n\r\n".toByteArray())
        }

        fun reply(code: Int, body: ByteArray = ByteArray(0), type: String = "text/plain") {
            head(code, mapOf("Content-Type" to type, "Content-Length" to body.size.toString()))
            output.write(body)
            output.flush()
        }
    }

    private val socket: ServerSocket =
        context.serverSocketFactory.createServerSocket(0, 50, InetAddress.getLoopbackAddress())

    val url: String get() = "https://localhost:${socket.localPort}/"

    fun start(): LocalHttps {
        trust()
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) {
                    try {
                        client.use { handle(read(BufferedInputStream(it.getInputStream()), it.getOutputStream())) }
                    } catch (e: Exception) {
                        // The client went away.
                    }
                }
            }
        }
        return this
    }

    override fun close() = socket.close()

    private fun read(input: InputStream, output: OutputStream): Request {
        fun line(): String {
            val bytes = StringBuilder()
            while (true) {
                val c = input.read()
                if (c < 0 || c == '\n'.code) return bytes.toString().trimEnd('\r')
                bytes.append(c.toChar())
            }
        }
        val (method, target) = line().split(" ")
        val headers = generateSequence { line().takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(':').lowercase() to it.substringAfter(':').trim() }
        val body = input.readNBytes(headers["content-length"]?.toInt() ?: 0)
        return Request(method, target, headers, body, output)
    }

    companion object {
        private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        private val context: SSLContext = HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()

        /** The trust in the certificate, made once for each load of this class. */
        private val trusted = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate)
            .addPlatformTrustedCertificates().build()
        private val store = File.createTempFile("stand-in", ".p12").apply {
            deleteOnExit()
            KeyStore.getInstance("PKCS12").also { keys ->
                keys.load(null, null)
                keys.setCertificateEntry("stand-in", certificate.certificate)
                outputStream().use { keys.store(it, "stand-in".toCharArray()) }
            }
        }

        /**
         * Makes HttpsURLConnection and new OkHttp clients of this JVM trust the certificate. Each start
         * does it again, since a test sandbox with other settings loads this class anew.
         */
        private fun trust() {
            SSLContext.setDefault(trusted.sslContext())
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted.sslSocketFactory())
            System.setProperty("javax.net.ssl.trustStore", store.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "stand-in")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }
    }
}
