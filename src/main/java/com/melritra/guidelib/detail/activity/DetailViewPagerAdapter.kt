/*
 * Supplies a ViewPager2 with one detail fragment per entity in the callback's model and tracks
 * which fragment is current. createFragment builds each page from the entity and its parsed detail
 * in the mode fixed at construction, and stores a weak reference by position. onPageSelected
 * records the position, updates the entity index and makes that page's fragment current. The
 * current fragment drives the tab icons and scroll-to-top, each only if it implements the matching
 * interface.
 */
package com.melritra.guidelib.detail.activity

import android.content.Context
import android.util.Log
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.common.tool.ParserTool
import com.melritra.guidelib.detail.fragment.DetailFragmentFactory
import java.lang.ref.WeakReference

internal class DetailViewPagerAdapter(
    private val activityCallback: DetailActivityCallback,
    private val detailMode: DetailFragmentFactory.DetailMode
) : FragmentStateAdapter(activityCallback.activity) {

    private var currentFragmentReference: WeakReference<Fragment>? = null
    private val parserTool = ParserTool(activityCallback)
    /**
     * Weak references let fragments that the pager destroys be collected without this map keeping
     * them alive.
     */
    private val fragmentReferences : MutableMap< Int, WeakReference<Fragment> > = HashMap()
    /**
     * -1 means no page has been selected yet, so the first onPageSelected call, even for position
     * 0, passes the duplicate check.
     */
    private var lastPosition: Int = -1

    interface ScrollToTopInterface {
        fun scrollToTop()
    }
    interface GetTabIconInterface {
        @DrawableRes
        fun getTabIconId(applicationContext : Context, guidePreferences: GuidePreferences) : Int
    }

    private fun updateCurrentFragment(position: Int) {
        // A position whose fragment is not created yet changes nothing here. createFragment
        // catches up later through its lastPosition check.
        val fragmentRef = fragmentReferences[position] ?: return
        currentFragmentReference = fragmentRef

        // A fragment that lacks GetTabIconInterface, or has already been collected, yields icon id
        // 0.
        val iconRes = (fragmentRef.get() as? GetTabIconInterface)
            ?.getTabIconId(activityCallback.activity.applicationContext, activityCallback.guidePreferences) ?: 0
        activityCallback.updateTabIcons(iconRes)
    }

    override fun createFragment(position: Int): Fragment {
        val entity   = activityCallback.model.entities[position]
        val detail   = parserTool.getDetail(entity)
        val fragment = DetailFragmentFactory.createFragment(detailMode, entity, detail)

        fragmentReferences[position] = WeakReference(fragment)

        // The first fragment created becomes current here, so the tab icons are set before any
        // page is selected. So does the fragment of a page selected before it was created.
        if (currentFragmentReference == null || position == lastPosition) {
            updateCurrentFragment(position)
        }

        return fragment
    }

    override fun getItemCount(): Int = activityCallback.model.entities.size

    fun scrollToTop() {
        (currentFragmentReference?.get() as? ScrollToTopInterface)?.scrollToTop()
    }

    fun onPageSelected(position: Int) {
        // Selecting the same page again repeats no work.
        if (position == lastPosition) return
        lastPosition = position

        // A position with no entity is logged instead of crashing, and the page's fragment still
        // becomes current.
        try {
            activityCallback.updateEntityIndex(position)
        } catch (_: IndexOutOfBoundsException) {
            Log.e(TAG, "The entity index could not be updated because there is no entity at the given index.")
        }

        updateCurrentFragment(position)
    }

    companion object {
        private const val TAG = "DetailViewPagerAdapter"
    }
}
