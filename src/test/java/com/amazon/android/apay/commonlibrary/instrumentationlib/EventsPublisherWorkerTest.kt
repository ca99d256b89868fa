/*
 * Tests the upload of metric event files and their hybrid encryption. runWorker runs
 * EventsPublisherWorker with the client id and the event folder name MetricEvent as input. The
 * server listens on loopback port 443, records each request body and answers with whatever reply
 * holds at the time. The upload test follows files through renaming, upload and deletion. The
 * encryption test checks field sizes and that an unknown client id fails.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib

import androidx.work.Data
import androidx.work.testing.TestListenableWorkerBuilder
import com.amazon.android.apay.commonlibrary.instrumentationlib.encryptor.HybridEncryptor
import com.amazon.android.apay.commonlibrary.instrumentationlib.worker.EventsPublisherWorker
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.Base64
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

@RunWith(RobolectricTestRunner::class)
class EventsPublisherWorkerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val clientId = "5a19174c-d4dc-436e-867c-866e396b4904"
    /**
     * Lazy, so filesDir is only touched inside a test; mkdirs makes sure the folder exists before
     * files are written into it.
     */
    private val folder by lazy { File(context.filesDir, "MetricEvent").apply { mkdirs() } }

    private fun runWorker() = TestListenableWorkerBuilder.from(context, EventsPublisherWorker::class.java)
        .setInputData(Data.Builder().putString("clientId", clientId).putString("event", "MetricEvent").build())
        .build().doWork()

    /**
     * The server's key pair, made with keytool at the trust store path that the run (pom.xml's
     * argLine) names, so the worker's default SSL context trusts it. The server's context is
     * Conscrypt's too: SunJSSE breaks on Conscrypt's EC parameters under Robolectric.
     */
    private fun serverContext(): SSLContext {
        // The trust store path comes from a system property; the key pair is made only when that
        // file is absent, so later runs reuse it.
        val store = File(System.getProperty("javax.net.ssl.trustStore"))
        if (!store.exists()) {
            store.parentFile.mkdirs()
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            // keytool must exit with 0, or the test fails before the server starts.
            assertEquals(0, ProcessBuilder(keytool, "-genkeypair", "-alias", "pay", "-keyalg", "RSA",
                "-dname", "CN=pay.example", "-ext", "SAN=dns:pay.example", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "changeit")
                .inheritIO().start().waitFor())
        }
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "changeit".toCharArray()) } }
        val kmf = KeyManagerFactory.getInstance("SunX509").apply { init(keys, "changeit".toCharArray()) }
        // Only key managers are given; null trust managers and random source take the defaults,
        // since the server only presents its key.
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    @Test
    fun uploadsReadyFilesAndDeletesThemOn2xxAnd4xxOnly() {
        val bodies = mutableListOf<String>()
        var reply = 200
        // Backlog 0 lets the server use its default queue length.
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0)
        server.httpsConfigurator = HttpsConfigurator(serverContext())
        server.createContext("/v3/sdk/metric-events") {
            bodies += it.requestBody.readBytes().decodeToString()
            // A length of -1 sends the status with no response body.
            it.sendResponseHeaders(reply, -1)
            it.close()
        }
        server.start()
        try {
            // An old .tmp file is renamed to .log and uploaded; a young one is left alone.
            val old = "%016d_a.tmp".format(System.currentTimeMillis() - 5 * 60 * 1000)
            val young = "%016d_b.tmp".format(System.currentTimeMillis())
            File(folder, old).writeText("{\"eventName\":\"E\"}\n")
            File(folder, young).writeText("{}\n")
            runWorker()
            // Only the young .tmp file is left. The old one was renamed to .log, uploaded with 200
            // and deleted.
            assertEquals(listOf(young), folder.list()!!.toList())
            // The file's multipart part is found by its .log name and read from after the blank
            // line that ends its headers.
            val part = bodies.single().substringAfter("filename=\"${old.replace(".tmp", ".log")}\"\r\n\r\n")
            // iv, session key, data, client id
            val lines = part.substringBefore("\r\n--*****--").split("\n")
            // Five pieces, because the part ends with a newline after the client id, which leaves
            // an empty last element.
            assertEquals(5, lines.size)
            assertEquals(listOf(clientId, ""), lines.subList(3, 5))

            // This file is already .log, so its timestamp does not matter; it is sent on the next
            // run.
            val log = "0000000000000001_c.log"
            File(folder, log).writeText("{}\n")
            // A 503 keeps the file for a later run, while a 400 deletes it just as a 2xx does.
            reply = 503
            runWorker()
            assertEquals(listOf(log, young), folder.list()!!.sorted())
            reply = 400
            runWorker()
            assertEquals(listOf(young), folder.list()!!.toList())
            // Three bodies in all, one per run, so the young .tmp file was never sent and the .log
            // file was sent twice.
            assertEquals(3, bodies.size)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun encryptsOnlyForClientIdsWithAPublicKey() {
        val fields = HybridEncryptor(clientId).encrypt("event")
        // Sizes are checked after URL-safe Base64 decoding: 12 bytes of IV and 256 bytes of
        // encrypted session key.
        assertEquals(12, Base64.getUrlDecoder().decode(fields["iv"]).size)
        assertEquals(256, Base64.getUrlDecoder().decode(fields["encryptedSessionKey"]).size)
        assertEquals(clientId, fields["clientId"])
        // A client id without a public key must fail with the AES encryption message, not return
        // fields.
        val e = assertThrows(Exception::class.java) { HybridEncryptor("other").encrypt("event") }
        assertEquals("Exception occurred while encrypting data using AES encryption algorithm.", e.message)
    }
}
