/*
 * Binds one image per page of the gallery pager. Each holder decodes the image from assets, scales
 * it to the display, tints the image background by image type and places an info card over one
 * corner. The card is shown only when the main text view is visible after the texts are bound. Its
 * position follows the image's overlay alignment and defaults to bottom right. Holders are
 * recycled, so each bind resets the card placement an earlier image set.
 */
package com.melritra.guidelib.gallery.activity

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melritra.guidelib.R
import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.common.tool.AssetBitmapTool
import com.melritra.guidelib.common.tool.ImageTextsTool
import com.melritra.guidelib.databinding.GalleryImageBinding

internal class GalleryPagerAdapter(
    private val context: Context,
    private val images: List<Image>
) : RecyclerView.Adapter<GalleryPagerAdapter.ViewHolder>() {

    internal class ViewHolder(
        private val binding: GalleryImageBinding
    ) : RecyclerView.ViewHolder(binding.main) {

        /**
         * When decoding fails, the holder's earlier image and info card are cleared and nothing
         * else is bound.
         */
        private fun bindImageCard(context: Context, binding: GalleryImageBinding, image: Image) {
            // The background colour in bindImage is still set after this early return.
            val scaledBitmap: Bitmap? = createBitmap(context, image)
            if (scaledBitmap == null) {
                binding.image.setImageDrawable(null)
                binding.infoCard.visibility = View.GONE
                return
            }

            binding.image.setImageBitmap(scaledBitmap)

            ImageTextsTool.bindImageTexts(context, binding.texts, image)

            // The card follows the visibility that bindImageTexts left on textsMain, so it is
            // hidden whenever that view ends up GONE.
            if (binding.texts.textsMain.visibility == View.GONE) {
                binding.infoCard.visibility = View.GONE
            } else {
                binding.infoCard.visibility = View.VISIBLE
                AssetBitmapTool.setDarkMutedColor(scaledBitmap, binding.infoCard)

                // The params are edited in place and assigned back at the end, so the card is laid
                // out again with the new rules.
                val layoutParams = binding.infoCard.layoutParams as RelativeLayout.LayoutParams

                // Reset the alignment before placing the card at the overlay corner of the image.
                for (rule in listOf(RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_RIGHT)) {
                    layoutParams.removeRule(rule)
                }

                var verticalRule = RelativeLayout.ALIGN_BOTTOM

                // For example, bottom_left keeps ALIGN_BOTTOM here and switches to ALIGN_LEFT
                // below. Any overlay value not listed in these sets ends at bottom right.
                if (setOf(Image.OverlayAlignment.top_left, Image.OverlayAlignment.top_right).contains(image.overlay)) {
                    verticalRule = RelativeLayout.ALIGN_TOP
                }

                layoutParams.addRule(verticalRule, R.id.image)

                var horizontalRule = RelativeLayout.ALIGN_RIGHT

                if (setOf(Image.OverlayAlignment.top_left, Image.OverlayAlignment.bottom_left).contains(image.overlay)) {
                    horizontalRule = RelativeLayout.ALIGN_LEFT
                }

                layoutParams.addRule(horizontalRule, R.id.image)

                binding.infoCard.layoutParams = layoutParams
            }
        }

        private fun createBitmap(context: Context, image: Image): Bitmap? {
            val rawBitmap = AssetBitmapTool.decodeBitmap(image.file, context.assets, false) ?: return null
            val displayMetrics = context.resources.displayMetrics
            val displayWidth = displayMetrics.widthPixels
            val displayHeight = displayMetrics.heightPixels
            // A display that is wider than tall fits the image to its height, and a portrait or
            // square one fits it to its width.
            return if (displayWidth.toFloat() / displayHeight > 1) {
                scaleToFitHeight(displayHeight, rawBitmap)
            } else {
                scaleToFitWidth(displayWidth, rawBitmap)
            }
        }

        private fun scaleToFitWidth(dstWidth: Int, bitmap: Bitmap): Bitmap {
            // For example, a 2000x1500 bitmap on a 1080-pixel-wide display gives a ratio of 0.54
            // and a 1080x810 result. The aspect ratio is kept, and the height is truncated by
            // toInt.
            val scaleRatio = dstWidth / bitmap.width.toFloat()
            return Bitmap.createScaledBitmap(bitmap, dstWidth, (bitmap.height * scaleRatio).toInt(), true)
        }

        private fun scaleToFitHeight(dstHeight: Int, bitmap: Bitmap): Bitmap {
            // For example, a 2000x1500 bitmap fitted to a 1080-pixel height gives a ratio of 0.72
            // and a 1440x1080 result.
            val scaleRatio = dstHeight / bitmap.height.toFloat()
            return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scaleRatio).toInt(), dstHeight, true)
        }

        fun bindImage(image: Image, context: Context) {
            bindImageCard(context, binding, image)

            // Paintings get their own background colour, and every other type uses the gallery
            // colour.
            val backgroundColorId = if (Image.ImageType.painting == image.type) R.color.painting_background else R.color.gallery_background
            val backgroundColor = ContextCompat.getColor(context, backgroundColorId)
            binding.image.setBackgroundColor(backgroundColor)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is false because the RecyclerView adds the holder's view itself.
        val binding = GalleryImageBinding.inflate(layoutInflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindImage(images[position], context)
    }

    override fun getItemCount(): Int {
        return images.size
    }

}
