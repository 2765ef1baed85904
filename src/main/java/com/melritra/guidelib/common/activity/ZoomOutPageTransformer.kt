/*
 * A ViewPager2 page transform that shrinks and fades pages as they move off centre, and makes
 * pages more than one position away fully transparent.
 */
package com.melritra.guidelib.common.activity

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class ZoomOutPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val width = view.width
        val height = view.height

        if (position < -1) {
            view.alpha = 0f
        } else if (position <= 1) {
            // Modify the default slide transition to shrink the page as well.
            val scaleFactor = MIN_SCALE.coerceAtLeast(1 - abs(position))
            // scaleFactor never drops below 0.85: at position 0.1 it is 0.9, giving alpha 0.5 +
            // 0.05/0.15 × 0.5 ≈ 0.67; at position 0.5 it is 0.85, giving alpha 0.5.
            val vertMargin = height * (1 - scaleFactor) / 2
            val horzMargin = width * (1 - scaleFactor) / 2
            // Shifts the shrunken page back toward the centre by its horizontal margin, less half
            // the vertical margin, with the sign mirrored for each side.
            if (position < 0) {
                view.translationX = horzMargin - vertMargin / 2
            } else {
                view.translationX = -horzMargin + vertMargin / 2
            }

            // Scale the page down.
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor

            // Fade the page relative to its size.
            view.alpha =
                MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
        } else {
            view.alpha = 0f
        }
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.5f
    }
}
