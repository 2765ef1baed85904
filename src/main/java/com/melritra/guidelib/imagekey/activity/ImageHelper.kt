package com.melritra.guidelib.imagekey.activity

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.GuideActivityCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Helper class for storing and retrieving bitmaps.
 *
 * @param applicationContext See [Context.getApplicationContext].
 */
class ImageHelper(private val applicationContext: Context) {

    companion object {
        const val TAG = "ImageHelper"
    }

    /**
     * The names are fixed, so there is only one full-size and one cropped image, and each save
     * overwrites the last.
     */
    private val dirName = "image_key"
    private val croppedFileName = "cropped_image.png"
    private val fullSizeFileName = "full_size_image.png"
    /**
     * This is resolved at construction. getExternalFilesDir returns null when shared storage is
     * unavailable, and construction then fails.
     */
    private val dir =
        applicationContext.getExternalFilesDir(dirName) ?:
        throw IOException("Could not get external files dir.")
    /**
     * Lazy, so the File objects are created only when first used.
     */
    private val croppedFile by lazy { File(dir, croppedFileName) }
    private val fullSizeFile by lazy { File(dir, fullSizeFileName) }

    /**
     * Get the cropped bitmap from local storage.
     *
     * @return Returns the cropped bitmap or null if (a) no cropped bitmap exists
     * or (b) an error occurred. Note that an error does not display a message
     * to the app user. If a cropped bitmap does not exist, a message is not
     * displayed either. A null value is really just an indication that an
     * image hasn't been set yet.
     */
    val cropped: Bitmap? get() =
        if (croppedFile.exists()) BitmapFactory.decodeFile(croppedFile.absolutePath)
        else null

    /**
     * Get a [Uri] that points to where the full size bitmap is saved in local
     * storage. Calling this has no effect on the existence of a full size
     * bitmap.
     */
    fun getFullSizeUri(): Uri =
        FileProvider.getUriForFile(applicationContext, "com.melritra.fileprovider", fullSizeFile)

    /**
     * Save the [bitmap] to local storage.
     *
     * @param activityCallback The [GuideActivityCallback] for the [AbstractGuideActivity].
     * @param bitmap The [Bitmap] to save.
     * @return Returns true if the bitmap was successfully saved; otherwise,
     * false (see [saveBitmap]).
     */
    fun saveCropped(activityCallback: GuideActivityCallback, bitmap: Bitmap): Boolean =
        saveBitmap(activityCallback, croppedFile, bitmap)

    /**
     * Decode [uri] into a bitmap and then save it to local storage with a
     * [SaveBitmapTask].
     *
     * @param activityCallback The [GuideActivityCallback] for the [AbstractGuideActivity].
     * @param contentResolver The app's [ContentResolver].
     * @param uri The uri to decode.
     * @param onPostExecute Function to call after saving bitmap.
     */
    fun saveFullSize(
        activityCallback: GuideActivityCallback,
        contentResolver: ContentResolver,
        uri: Uri,
        onPostExecute: () -> Unit
    ) {
        // Decoding runs on the caller's thread. Only the write is handed to the task.
        val bitmap = getBitmap(activityCallback, contentResolver, uri)
        // On a null bitmap the error has already been shown, and onPostExecute is not called, so
        // the displayed image and rotation stay the same.
        if (bitmap != null) {
            val task = SaveBitmapTask(activityCallback, onPostExecute)
            task.execute(bitmap, fullSizeFile)
        }
    }

    /**
     * Get the bitmap at [uri].
     *
     * @param activityCallback The [GuideActivityCallback] for the [AbstractGuideActivity].
     * @param contentResolver The [ContentResolver] that has read access to [uri].
     * @param uri The uri of the bitmap.
     * @return Returns the bitmap; otherwise, null if an error occurred. An
     * error is logged and displayed to the app user.
     */
    private fun getBitmap(
        activityCallback: GuideActivityCallback,
        contentResolver: ContentResolver,
        uri: Uri
    ): Bitmap? {
        try {
            val source = ImageDecoder.createSource(contentResolver, uri)
            return ImageDecoder.decodeBitmap(source)
        } catch (e: IOException) {
            logAndDisplayError(activityCallback, e)
            return null
        }
    }

    private fun logAndDisplayError(callback: GuideActivityCallback, e: Exception) {
        Log.e(TAG, e.stackTraceToString())
        val displayText = callback.activity.getString(
            R.string.image_key_entry_get_bitmap_error
        ).format(e.localizedMessage)
        callback.displayToast(displayText)
    }

    /**
     * Save [bitmap] to [file].
     *
     * @param activityCallback The [GuideActivityCallback] for the [AbstractGuideActivity].
     * @param file The file to save to.
     * @param bitmap The bitmap to save.
     * @return Returns true if the bitmap was successfully saved; otherwise,
     * false.
     */
    private fun saveBitmap(
        activityCallback: GuideActivityCallback,
        file: File,
        bitmap: Bitmap
    ): Boolean {
        // Opening the stream truncates any existing file. `use` closes the stream even on the
        // early return inside the block.
        FileOutputStream(file).use {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            val result = bitmap.compress(
                Bitmap.CompressFormat.PNG,
                100,
                it
            )
            if (!result) {
                Log.e(TAG, "Could not save bitmap.")
                val displayText = activityCallback.activity.getString(
                    R.string.image_key_entry_save_bitmap_error
                )
                activityCallback.displayToast(displayText)
            }
            return result
        }
    }
}
