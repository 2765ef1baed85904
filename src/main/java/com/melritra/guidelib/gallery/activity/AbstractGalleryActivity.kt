/*
 * Shows an entity's images full-screen in a swipeable pager, opening on the image the user
 * clicked. onCreate hides the system bars, then parses the entity's detail and hands its images to
 * a GalleryPagerAdapter.
 */
package com.melritra.guidelib.gallery.activity

import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.melritra.guidelib.common.activity.AbstractGuideActivity
import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.common.tool.ParserTool
import com.melritra.guidelib.databinding.GalleryBinding

abstract class AbstractGalleryActivity : AbstractGuideActivity() {

    private fun getClickedImageIndex(images: List<Image>): Int {
        val imageIndex = images.indexOf(state.clickedImage)
        // If the clicked image is missing from the list, or none was clicked, the pager falls back
        // to the first page.
        return if (imageIndex != -1) imageIndex else 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = GalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowInsetsControllerCompat(window, binding.root)
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())

        // Without an entity the bars stay hidden and the pager gets no adapter.
        val entity = state.entity ?: return

        val detail = ParserTool(this).getDetail(entity)
        val images = detail.getAllImages()
        binding.viewPager.adapter = GalleryPagerAdapter(this, images)
        // Passing false jumps to the page without a scroll animation.
        binding.viewPager.setCurrentItem(getClickedImageIndex(images), false)
        binding.viewPager.setPageTransformer(ZOOM_OUT_PAGE_TRANSFORMER)
        binding.viewPager.offscreenPageLimit = 1
    }

}
