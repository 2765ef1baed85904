/*
 * Loads an image from the assets off the main thread and shows it in an ImageView, optionally
 * tinting a surrounding card with a colour taken from the image. execute decodes on
 * Dispatchers.Default through AssetBitmapTool.decodeBitmap, then switches to Dispatchers.Main to
 * run onPostExecute, which touches the views. The views and asset manager are held weakly, so if
 * one has been collected when it is needed, that step is skipped.
 */
package com.melritra.guidelib.common.tool

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.util.Log
import android.widget.ImageView
import androidx.cardview.widget.CardView
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AssetBitmapTask(
    assetManager: AssetManager,
    imageView: ImageView,
    imageCard: CardView?,
    private val circular: Boolean
) {

    private val imageViewReference: WeakReference<ImageView> = WeakReference(imageView)
    private val assetManagerReference: WeakReference<AssetManager> = WeakReference(assetManager)
    private var imageCardReference: WeakReference<CardView>? = if (imageCard != null) WeakReference(
        imageCard
    ) else null

    internal fun onPostExecute(bitmap: Bitmap?) {
        // A null bitmap, from a failed decode or a collected asset manager, leaves both views
        // unchanged.
        if (bitmap == null) return

        imageCardReference?.get()?.let { AssetBitmapTool.setDarkMutedColor(bitmap, it) }

        imageViewReference.get()?.setImageBitmap(bitmap)
    }

    fun execute(fileName: String) {
        // Each call creates its own scope that nothing here cancels, so the work runs to
        // completion even after the views are gone.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val assetManager = assetManagerReference.get()
                val bitmap = if (assetManager != null) AssetBitmapTool.decodeBitmap(
                    fileName,
                    assetManager,
                    circular
                ) else null

                withContext(Dispatchers.Main) {
                    try {
                        onPostExecute(bitmap)
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to run onPostExecute.", e)
                    }
                }
            } catch (e: Exception) {
                // Catches failures from decoding and from the thread switch, so nothing propagates
                // out of the coroutine.
                Log.e(TAG, "Failed to run execute.", e)
            }
        }
    }

    companion object {
        private const val TAG = "AssetBitmapTask"
    }
}
