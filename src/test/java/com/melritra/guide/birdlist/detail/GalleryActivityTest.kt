/*
 * Checks that tapping an image card on a species' facts page opens the gallery on that image.
 * cards gathers the image card views, the second one is clicked, and after host.follow the
 * gallery's pager must hold two pages, show index 1 and caption it "Adult female.". The
 * screen-size qualifier keeps the tapped card inside the visible area.
 */
package com.melritra.guide.birdlist.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.melritra.guide.birdlist.R
import com.melritra.guide.birdlist.activity.GalleryActivity
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.test.ui.common.UITestTool
import com.melritra.guidelib.test.ui.gallery.AbstractGalleryActivityTest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** On a phone-sized screen: on Robolectric's default 320x470 dp one the first image card lies partly below the fold. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class GalleryActivityTest : AbstractGalleryActivityTest() {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    override fun createTestHelper() = TestHelper(targetContext)

    /**
     * Depth-first in child order, and a matched card is returned without searching inside it; with
     * two cards on the page, index 1 is the second in layout order.
     */
    private fun cards(view: View): List<View> = when {
        view.id == R.id.image_card -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun opensOnTheTappedImage() {
        UITestTool.startDetailActivity(0, R.string.detail_tab_facts)
        val facts = (host.activity as FragmentActivity).supportFragmentManager.findFragmentByTag("f0")!!
        cards(facts.requireView())[1].performClick()
        host.follow()
        val pager = (host.activity as GalleryActivity).findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so the page view
        // comes from the view holder at adapter position 1.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Adult female.", page.findViewById<TextView>(R.id.info).text.toString())
    }
}
