package com.melritra.guidelib.imagekey.activity

import android.graphics.Bitmap
import android.util.Log
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.GuideActivityCallback
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the image save off the UI thread.
 */
class SaveBitmapTask(
    activityCallback: GuideActivityCallback,
    onPostExecute: () -> Unit
) {
    companion object {
        private const val TAG = "SaveBitmapTask"
    }

    private val activityCallbackReference = WeakReference(activityCallback)
    /**
     * Held strongly: callers pass a fresh lambda that nothing else holds, so a weak reference
     * could be cleared before the save ends and the callback would never run.
     */
    private val onPostExecuteCallback = onPostExecute
    private fun onPostExecute(result: Boolean) {
        // The callback runs only when compress reported success; a false result ends here
        // silently.
        if (result) {
            onPostExecuteCallback()
        }
    }

    fun execute(bitmap: Bitmap, file: File) {
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val bitmapWasSaved = withContext(Dispatchers.IO) {
                    // use closes the stream even if compress throws.
                    FileOutputStream(file).use { output ->
                        val bitmapWasSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                        if (!bitmapWasSaved) {
                            Log.e(ImageHelper.TAG, "Could not save bitmap.")

                            activityCallbackReference.get()?.let { activityCallback ->
                                val errorMessage = activityCallback.activity.getString(R.string.image_key_entry_save_bitmap_error)
                                activityCallback.activity.runOnUiThread { activityCallback.displayToast(errorMessage) }
                            }
                        }
                        bitmapWasSaved
                    }
                }

                withContext(Dispatchers.Main) {
                    try {
                        onPostExecute(bitmapWasSaved)
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to run onPostExecute.", e)
                    }
                }
            } catch (e: Exception) {
                // Failures opening or writing the file end up here: they are logged and shown, and
                // the callback does not run.
                Log.e(TAG, "Failed to run execute.", e)
                activityCallbackReference.get()?.let { activityCallback ->
                    activityCallback.activity.runOnUiThread { activityCallback.displayToast(R.string.image_key_entry_save_bitmap_error) }
                }
            }
        }

    }
}
