package com.melritra.guidelib.detail.activity

import android.util.Log
import android.view.View
import android.widget.TextSwitcher
import androidx.viewpager2.widget.ViewPager2
import com.melritra.guidelib.R
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.DetailBinding

/**
 * Adapter implementing the logic for the pager strip.
 *
 * @constructor Creates a pager strip adapter.
 *
 * @param activityCallback Detail activity callback.
 * @param binding          Binding for this view.
 */
internal class DetailPagerStripAdapter(
    private val activityCallback: DetailActivityCallback,
    private val binding: DetailBinding
) {

    /**
     * Gets pager strip text for the entity at the index.
     *
     * @param entityIndex Index of the entity.
     * @return The entity main name based on preference `mainNameLang`, or empty text.
     */
    private fun getText(entityIndex: Int): String {
        // Stays empty whenever the lookup below fails.
        var text: String = ""
        try {
            // The neighbours of the first and last entity have indices −1 and size. Both land in
            // the catch below and yield empty text.
            text = activityCallback.model.entities[entityIndex]
                    .getName(activityCallback.guidePreferences.settings.mainNameLang)
        } catch (e: IndexOutOfBoundsException) {
            // Entity does not exist. Return empty text.
        } catch (e: NullPointerException) {
            Log.e(TAG, "Cannot get pager strip text because there is no current entity.")
            // Return empty text.
        }
        return text
    }

    /**
     * Updates text.
     *
     * @param textSwitcher TextSwitcher to be updated.
     * @param entityIndex  Index for the new entity name.
     */
    private fun updateText(textSwitcher: TextSwitcher, entityIndex: Int) {
        val text = getText(entityIndex)
        textSwitcher.setText(text)
        // Empty text disables the switcher, so neither end offers a neighbour to click.
        textSwitcher.isEnabled = "" != text
    }

    /**
     * Called when pager strip text is clicked.
     *
     * @param view       Text clicked.
     * @param viewPager  View Pager.
     */
    fun onPrevOrNextTextClick(view: View, viewPager: ViewPager2) {
        val entity = activityCallback.state.entity
        if (entity == null) {
            Log.e(TAG, "Previous page cannot be displayed because there is no current entity.")
            return
        }
        // Each click moves one page with smooth scrolling. The previous page is only reachable
        // from index 1 upward.
        if (view.id == R.id.prev_page && entity.index > 0) {
            viewPager.setCurrentItem(entity.index - 1, true)
        } else if (view.id == R.id.next_page && entity.index < activityCallback.model.entities.size) {
            viewPager.setCurrentItem(entity.index + 1, true)
        }
    }

    /**
     * Sets up the pager strip.
     */
    fun setup() {
        // Previous and next use different text styles and text view IDs.
        GuideUtils.setupTextSwitcher(
            activityCallback.activity,
            binding.prevPage,
            R.style.pager_strip_text,
            R.id.detail_prev_page_text_view
        )
        GuideUtils.setupTextSwitcher(
            activityCallback.activity,
            binding.nextPage,
            R.style.pager_strip_next_text,
            R.id.detail_next_page_text_view
        )
    }

    /**
     * Updates text of the previous and next pager strips.
     *
     * @param index  Index for the new entity name.
     */
    fun updateTexts(index: Int) {
        // For index 0, the previous text is for −1 (empty and disabled) and the next text is for
        // entity 1.
        updateText(
            binding.prevPage,
            index - 1
        )
        updateText(
            binding.nextPage,
            index + 1
        )
    }

    /**
     * Static names.
     */
    companion object {

        /** Logger tag. */
        private const val TAG = "DetailPagerStripAdapter"

    }

}
