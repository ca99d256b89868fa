package com.amazon.android.apay.commonlibrary.instrumentationlib.writer

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Keeps each event type's files in its own folder under the app's files directory. A name starts
 * with its creation time in zero-padded milliseconds, so names sort by age; the active file ends
 * in ".tmp" and rotated ones in ".log".
 */
class EventFileWriter(private val context: Context) {

    private fun folder(eventType: String): File = File(context.filesDir, eventType).apply { mkdirs() }

    /**
     * Names of the files in the event type's folder, oldest first.
     */
    fun getFileList(eventType: String): MutableList<String> =
        folder(eventType).list()?.sorted()?.toMutableList() ?: mutableListOf()

    /**
     * Reads the creation time from the digits before the first "_", e.g. "0001700000000000_<uuid>.tmp".
     */
    fun getCreationTime(fileName: String, eventType: String): Long = fileName.substringBefore('_').toLong()

    fun readFile(fileName: String, eventType: String): String = File(folder(eventType), fileName).readText()

    @Throws(IOException::class)
    fun renameFile(from: String, to: String, eventType: String) {
        if (!File(folder(eventType), from).renameTo(File(folder(eventType), to))) {
            throw IOException("Unable to rename $from to $to for $eventType")
        }
    }

    fun deleteFile(fileName: String, eventType: String) {
        File(folder(eventType), fileName).delete()
    }

    fun getFileSize(fileName: String, eventType: String): Long = File(folder(eventType), fileName).length()

    /**
     * Appends one line to the newest ".tmp" file, creating one if there is none, and returns its name.
     */
    fun appendEvent(eventType: String, line: String): String {
        val fileName = getFileList(eventType).lastOrNull { it.endsWith(".tmp") }
            ?: "${System.currentTimeMillis().toString().padStart(16, '0')}_${UUID.randomUUID()}.tmp"
        File(folder(eventType), fileName).appendText(line + "\n")
        return fileName
    }
}
