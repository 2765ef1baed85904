/*
 * Decodes asset images with ImageDecoder and picks a card background colour from a decoded bitmap.
 * decodeBitmap can install CircularHeaderDecodedListener, whose post-processor clears everything
 * outside an ellipse inscribed in the image. setDarkMutedColor runs Palette asynchronously and
 * changes the card colour only when a dark muted swatch is found.
 */
package com.melritra.guidelib.common.tool

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import androidx.cardview.widget.CardView
import androidx.palette.graphics.Palette
import java.io.IOException

internal object AssetBitmapTool {

    private const val TAG = "AssetBitmapTool"

    fun decodeBitmap(fileName: String, assetManager: AssetManager, circular: Boolean): Bitmap? =
        try {
            val source = ImageDecoder.createSource(assetManager, fileName)
            // Only IOException is caught here; any other exception reaches the caller.
            if (circular) ImageDecoder.decodeBitmap(source, CircularHeaderDecodedListener()) else ImageDecoder.decodeBitmap(source)
        } catch (e: IOException) {
            Log.e(TAG, "Bitmap could not be decoded.", e)
            null
        }

    fun setDarkMutedColor(bitmap: Bitmap, card: CardView) {
        // ImageDecoder may return a hardware bitmap, whose pixels Palette cannot read, so a
        // software ARGB_8888 copy is analysed instead.
        bitmap.copy(Bitmap.Config.ARGB_8888, false).let { softwareBitmap ->
            Palette.from(softwareBitmap).generate { palette ->
                if (palette != null) {
                    val defaultColor = Color.BLACK
                    val mutedColor = palette.getDarkMutedColor(defaultColor)
                    // Black serves as the "no swatch" marker, so a dark muted swatch that is
                    // exactly black also leaves the card unchanged.
                    if (mutedColor != defaultColor)
                        card.setCardBackgroundColor(mutedColor)
                }
            }
        }
    }

    // Clips the decoded image to an ellipse by clearing everything outside it.
    private class CircularHeaderDecodedListener : ImageDecoder.OnHeaderDecodedListener {
        override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
            decoder.setPostProcessor { canvas ->
                val maskPath = Path().apply {
                    fillType = Path.FillType.INVERSE_EVEN_ODD
                    // Radii of half the width and half the height make the rounded rectangle an
                    // inscribed ellipse; for example, a 200x100 canvas keeps a 200x100 ellipse,
                    // and the inverse fill makes the path cover only the area outside it.
                    addRoundRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), canvas.width.toFloat() / 2f, canvas.height.toFloat() / 2f, Path.Direction.CW)
                }
                val maskPaint = Paint()
                maskPaint.isAntiAlias = true
                maskPaint.color = Color.TRANSPARENT
                // SRC with a transparent colour overwrites covered pixels with transparency
                // instead of blending over them.
                maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                canvas.drawPath(maskPath, maskPaint)
                // Reports that the result now has transparent pixels, so the cleared corners are
                // kept as transparent.
                PixelFormat.TRANSLUCENT
            }
        }
    }
}
