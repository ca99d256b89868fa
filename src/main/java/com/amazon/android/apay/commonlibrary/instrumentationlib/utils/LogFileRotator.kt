/*
 * Turns an active event file into a finished ".log" file by renaming it, and caps how many files
 * are kept by deleting the smallest name in sort order.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.utils

import com.amazon.android.apay.commonlibrary.instrumentationlib.writer.EventFileWriter

object LogFileRotator   {

    private val tag = LogFileRotator::class.simpleName
    fun convertToLog(fileWriter: EventFileWriter, currentActiveFile: String, eventType: String): String {
        // Drops the last four characters, so "events_1.tmp" becomes "events_1.log".
        val logFile =
            "${currentActiveFile.substring(0, currentActiveFile.length - 4)}.log"
        try {
            fileWriter.renameFile(
                currentActiveFile, logFile,eventType
            )
        } catch (exception: Exception) {
            // If the rename fails, the active file is deleted and the exception is rethrown, so
            // the caller gets no name back.
            fileWriter.deleteFile(currentActiveFile,eventType)
            throw exception
        }
        return logFile
    }

    fun deleteOldestFile(listOfFiles: MutableList<String>, fileWriter: EventFileWriter, maxFileCount: Int,eventType: String) {
        if (listOfFiles.size > maxFileCount) {
            // After the in-place sort the first entry is the smallest name, and it is removed both
            // on disk and from the caller's list.
            listOfFiles.sort()
            fileWriter.deleteFile(listOfFiles.first(),eventType)
            listOfFiles.removeFirst()
        }
    }
}
