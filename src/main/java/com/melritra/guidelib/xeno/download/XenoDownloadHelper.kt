/*
 * Downloads a recording's audio over HTTPS into a file under the app's private files directory,
 * then inserts the recording into the database. The public entry point wraps the worker. The
 * worker connects, streams the body to the file in small chunks, checks the callback for
 * cancellation before each chunk and reports progress. Any result other than SUCCESS makes the
 * wrapper delete the file at the target path.
 */
package com.melritra.guidelib.xeno.download

import android.content.Context
import android.util.Log
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.xeno.model.Recording
import com.melritra.guidelib.xeno.model.RecordingDbHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import javax.net.ssl.HttpsURLConnection

/**
 * This class helps with downloading a [com.melritra.guidelib.xeno.model.Recording] to local storage.
 */
object XenoDownloadHelper {

    private const val BUFFER_SIZE = 128
    private const val DIR_XENO = "xeno"
    private const val FILE_EXTENSION_MP3 = ".mp3"
    private const val TAG = "XenoDownloadHelper"

    @Suppress("SpellCheckingInspection")
    private fun doDownloadRecording(recording: Recording,
                                    context: Context,
                                    callback: XenoDownloadCallback): XenoDownloadResult {
        val fileUrl = recording.fileUrl
        // The fileUrl getter has already put https: in front of values that start with //, so only
        // a missing URL is rejected, and it counts as a connection error.
        if (fileUrl == null) {
            Log.e(TAG, "This recording cannot be downloaded because fileUrl is null: %s.".format(recording))
            return XenoDownloadResult.ERROR_CONNECT
        }

        val httpsURLConnection: HttpsURLConnection = try {
            GuideUtils.connectHttps(fileUrl)
        } catch (e: IOException) {
            Log.e(TAG, e.message ?: "IOException")
            return XenoDownloadResult.ERROR_CONNECT
        }

        // Returns before the output file is created.
        if (callback.isCancelled()) {
            return XenoDownloadResult.CANCELLED
        }
        // contentLength is -1 when the server sends no length, so the callback can receive a
        // negative maximum.
        callback.initProgress(httpsURLConnection.contentLength)
        try {
            // The use blocks close both streams even on the early returns, and the finally block
            // then disconnects.
            httpsURLConnection.inputStream.use { inputStream ->
                FileOutputStream(getFile(context.applicationContext, recording)).use { fileOutputStream ->
                    var totalBytesRead = 0
                    val bytes = ByteArray(BUFFER_SIZE)
                    var numberOfBytesRead = inputStream.read(bytes)
                    while (numberOfBytesRead != -1) {
                        // Checked once per 128-byte chunk, so a cancel takes effect within one
                        // read.
                        if (callback.isCancelled()) {
                            return XenoDownloadResult.CANCELLED
                        }
                        try {
                            fileOutputStream.write(bytes, 0, numberOfBytesRead)
                            totalBytesRead += numberOfBytesRead
                            // Passes the running total, not the chunk size: after three full reads
                            // it passes 384.
                            callback.incrementProgress(totalBytesRead)
                        } catch (e: IOException) {
                            Log.e(TAG, e.message ?: "IOException")
                            return XenoDownloadResult.ERROR_WRITE
                        }
                        numberOfBytesRead = inputStream.read(bytes)
                    }
                }
            }
        } catch (e: IOException) {
            // Failures to open the output file also reach this handler and are reported as
            // ERROR_READ.
            Log.e(TAG, e.message ?: "IOException")
            return XenoDownloadResult.ERROR_READ
        } finally {
            httpsURLConnection.disconnect()
        }
        // A cancel that arrives after the last chunk still discards the finished file.
        if (callback.isCancelled()) {
            return XenoDownloadResult.CANCELLED
        }
        // An insert result of -1 counts as a failed write, so the wrapper deletes the file.
        return if (RecordingDbHelper.getInstance(context).insert(recording) == -1L) {
            XenoDownloadResult.ERROR_WRITE
        } else {
            XenoDownloadResult.SUCCESS
        }
    }

    fun downloadRecording(recording: Recording,
                          context: Context,
                          callback: XenoDownloadCallback): XenoDownloadResult {
        val result = doDownloadRecording(recording, context, callback)
        // Every result other than SUCCESS removes whatever sits at the target path, including
        // after a cancel.
        if (result != XenoDownloadResult.SUCCESS) {
            // clean up if download fails
            val file = File(getFile(context.applicationContext, recording))
            file.delete()
        }
        return result
    }

    fun getDir(applicationContext: Context): String {
        return applicationContext.filesDir.absolutePath + File.separator + DIR_XENO
    }

    fun getFile(applicationContext: Context, recording: Recording): String {
        // Each recording maps to one file named by its id; for example, id 42 gives
        // <filesDir>/xeno/42.mp3.
        return getDir(applicationContext) + File.separator + recording.id + FILE_EXTENSION_MP3
    }
}
