/*
 * Uploads the buffered event files of one event type and deletes each file once the server
 * answers. doWork lists the files, picks ".log" files and files older than four minutes, and
 * renames ".tmp" files to ".log". It then prepends a JSON header about the app and device,
 * encrypts the text, and posts it to an endpoint chosen by event type. If a step throws, that file
 * is skipped and stays for a later run.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.worker

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.amazon.android.apay.commonlibrary.instrumentationlib.clients.HttpsClient
import com.amazon.android.apay.commonlibrary.instrumentationlib.encryptor.HybridEncryptor
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.LogFileRotator
import com.amazon.android.apay.commonlibrary.instrumentationlib.writer.EventFileWriter
import org.json.JSONObject

class EventsPublisherWorker(
    private val context: Context,
    private val workerParams: WorkerParameters): Worker(context, workerParams) {

    companion object {
        private const val TAG = "EventsPublisherWorker"
    }

    private val httpClient = HttpsClient()
    private val fileWriter = EventFileWriter(context)
    /**
     * A missing key gives a null, which toString turns into "null"; this value feeds both the
     * encryptor and the header.
     */
    private var clientId= workerParams.inputData.getString("clientId").toString()
    private val encryptor = HybridEncryptor(clientId)
    private val eventType=workerParams.inputData.getString("event").toString()

    fun isReadyToPublish(moveableFile: String): Boolean {
        // 4 * 60 * 1000 = 240000 ms, so a file created 300000 ms before now is published.
        val thresholdTime = 4 * 60 * 1000
        val currentTime: Long = System.currentTimeMillis()
        val creationTime = fileWriter.getCreationTime(moveableFile,eventType)
        return moveableFile.contains(".log") || (currentTime - creationTime) > thresholdTime
    }

    override fun doWork(): Result {

        val listOfFiles = fileWriter.getFileList(eventType)

        var moveableFile: String
        var response: Int?
        for (file in listOfFiles) {
            try {
                moveableFile = file
                if (isReadyToPublish(moveableFile)) {
                    if (moveableFile.contains(".tmp")) {
                        // Because the file is renamed before the upload, a later run finds it as
                        // ".log" even if this upload fails.
                        moveableFile = LogFileRotator.convertToLog(fileWriter, moveableFile, eventType)
                    }
                    val inputString = buildPayload(workerParams) + "\n" + fileWriter.readFile(moveableFile,eventType)
                    val encryptedPayload = encryptor.encrypt(
                        inputString
                    )
                    val encryptedBody = buildEncryptedBody(
                       encryptedPayload
                    )
                    response = httpClient.uploadEvents(
                       if(eventType=="MetricEvent") "https://pay.example/v3/sdk/metric-events" else "https://pay.example/v3/sdk/crash-events", moveableFile, encryptedBody
                    )
                    // Integer division gives the status class: 204/100 = 2 and 404/100 = 4 both
                    // delete the file, while 500 or null keep it.
                    if (response != null && ((response / 100 == 2) || (response / 100 == 4))) {
                        fileWriter.deleteFile(moveableFile,eventType)
                    }
                    Thread.sleep(1000)
                }
            }catch(e: Exception){
            }
        }
        // The client's single connection handle is closed after the loop, and success is returned
        // even if uploads failed.
        httpClient.connection?.disconnect()
        return Result.success()
    }

    fun buildPayload(workerParams: WorkerParameters): String {
        return JSONObject().apply{
            // On Android, JSONObject.put with a null value removes the key, so sessionId, and any
            // missing input string below, is left out of the header.
            put("sessionId", null)
            put("appId", context.packageName)
            put("brand", Build.BRAND)
            put("device", Build.DEVICE)
            put("buildId", Build.ID)
            put("clientId", clientId)
            put("clientSdkVersion",
                workerParams.inputData.getString("clientSdkVersion")
            )
            put("clientSdkName",
                workerParams.inputData.getString("clientSdkName")
            )
            put(
                "clientAdditionalMetadata",
                workerParams.inputData.getString("clientAdditionalMetadata")
            )
            put("instrumentationSdkVersion", "L.1.3.5")
            // This is the named package's versionName, or "mshopNotInstalled" when that package is
            // absent.
            val mshopVersion: String = try {
                context.packageManager.getPackageInfo(
                    "in.amazon.mShop.android.shopping",
                    0
                ).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                "mshopNotInstalled"
            }
            put(
                "mshopVersion", mshopVersion
            )
            put("product", Build.PRODUCT)
            put("releaseVersion", Build.VERSION.RELEASE)
            put("sdkVersion", Build.VERSION.SDK_INT)
        }.toString()
    }

    fun buildEncryptedBody(encryptedPayload: Map<String, String?>): String {
        // Writes four lines; string concatenation turns a missing key into "null".
        return encryptedPayload["iv"] + "\n" +
                encryptedPayload["encryptedSessionKey"] + "\n" +
                encryptedPayload["encryptedData"] + "\n" +
                encryptedPayload["clientId"] + "\n"
    }

}
