/*
 * Sends one string of data to an HTTPS endpoint as a multipart/form-data POST with a single file
 * part, and returns the HTTP status code. uploadEvents builds the body first, so createConnection
 * can set Content-length from its byte size. It then sets Content-Type with the same boundary,
 * writes the body and reads the response code. The connection from the latest call is kept in a
 * field and exposed read-only through connection.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.clients

import java.io.DataOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.security.NoSuchAlgorithmException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

internal class HttpsClient {
    /**
     * Replaced on every uploadEvents call and null before the first one.
     */
    private var httpsURLConnection: HttpsURLConnection? = null
    val connection get() = httpsURLConnection

    @Throws(Exception::class)
    fun uploadEvents(endpoint: String, attachmentFileName: String, data: String): Int? {
        try {
            // Must equal the boundary in buildMultipartBody, or the server cannot split the parts.
            val boundary = "*****"
            val httpsConnectionBody = buildMultipartBody(attachmentFileName, data)
            httpsURLConnection = createConnection(endpoint, httpsConnectionBody)
            httpsURLConnection!!.setRequestProperty(
                    "Content-Type",
                    "$multipartFormData;$boundaryParam=$boundary"
            )
            // use closes the stream once the body is written, and this must happen before
            // responseCode is read.
            DataOutputStream(httpsURLConnection?.outputStream).use { requestBody ->
                requestBody.write(
                        httpsConnectionBody
                )
            }
            return httpsURLConnection?.responseCode
        } catch (e: MalformedURLException) {
            // MalformedURLException extends IOException, so it has to be caught first to keep its
            // own message.
            throw Exception("Unable to form endpoint: $endpoint while sending events form sdk to kds", e)
        } catch (e: IOException) {
            throw Exception("Unable to upload metric events file from SDK to KDS for endpoint: $endpoint and fileName: $attachmentFileName", e)
        }
    }

    /**
     * For filename "a.txt" and data "x" this yields --*****\r\nContent-Disposition: form-data;
     * name="file";filename="a.txt"\r\n\r\nx\r\n--*****--\r\n, and toByteArray encodes it as UTF-8.
     */
    private fun buildMultipartBody(
            filename: String,
            data: String
    ): ByteArray {
        val boundary = "*****"
        val body = StringBuilder()
        val fileHeaders =
                (
                        "$contentDispositionHeader: $formData; $nameParam=\"file\";"
                        ) + "$filenameParam=\"$filename\"\r\n"
        body.append("--$boundary\r\n")
        body.append(fileHeaders).append("\r\n").append(data)
        val multipartFormBody = "$body\r\n--$boundary--\r\n"
        return multipartFormBody.toByteArray()
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    private fun createConnection(
            endpoint: String?,
            uploadBody: ByteArray
    ): HttpsURLConnection {
        val url = URL(endpoint)
        val urlConnection = url.openConnection() as HttpsURLConnection
        urlConnection.useCaches = false
        urlConnection.doOutput = true
        urlConnection.requestMethod = "POST"
        urlConnection.setRequestProperty("Connection", connectionKeepAlive)
        urlConnection.setRequestProperty(cacheControlHeader, noCache)
        urlConnection.setRequestProperty(charsetParam, utf8Name)
        // The value is in milliseconds, and only the connect timeout is set here.
        urlConnection.connectTimeout = connectTimeout
        // The length comes from the encoded bytes rather than the string length, so multibyte
        // UTF-8 data is counted correctly.
        urlConnection.setRequestProperty(contentLengthHeader, uploadBody.size.toString())
        try {
            // Any failure to get or init this provider's TLS context falls back to the default
            // context's socket factory; init with nulls uses the default key and trust managers.
            val sc = SSLContext.getInstance("TLS", "GmsCore_OpenSSL")
            sc.init(null, null, null)
            urlConnection.sslSocketFactory = sc.socketFactory
        } catch (e: Exception) {
            urlConnection.sslSocketFactory = SSLContext.getDefault().socketFactory
        }
        return urlConnection
    }

    companion object {
        private val LOG_TAG = HttpsClient::class.simpleName
        private const val connectionKeepAlive = "Keep-Alive"
        private const val cacheControlHeader = "Cache-Control"
        private const val noCache = "no-cache"
        private const val multipartFormData = "multipart/form-data"
        private const val boundaryParam = "boundary"
        private const val charsetParam = "charset"
        private const val utf8Name = "UTF-8"
        private const val contentLengthHeader = "Content-length"
        private const val connectTimeout = 10000
        private const val contentDispositionHeader = "Content-Disposition"
        private const val formData = "form-data"
        private const val nameParam = "name"
        private const val filenameParam = "filename"
    }
}
