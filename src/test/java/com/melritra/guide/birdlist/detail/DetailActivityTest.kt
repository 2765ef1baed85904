/*
 * Drives the species detail screen, reached from MainActivity through the ActivityHost rule. It
 * checks that tabs switch pages and that the chosen detail mode is stored in GuidePreferences and
 * used for the next species opened. It also checks that reselecting a tab scrolls its page to the
 * top and that the menu opens detail settings. Tests open a detail through UITestTool and read the
 * result through shown, which finds pages by the tag "f" followed by the index. The stored mode
 * outlives the activity, so the After method sets it back to facts and each test starts on the
 * facts tab.
 */
package com.melritra.guide.birdlist.detail

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.Espresso.pressBack
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.google.android.material.tabs.TabLayout
import com.melritra.guide.birdlist.R
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.activity.SettingsDetailActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.common.tool.AnimationTool
import com.melritra.guidelib.detail.fragment.DetailFragmentFactory.DetailMode
import com.melritra.guidelib.detail.fragment.facts.FactsFragment
import com.melritra.guidelib.detail.fragment.wiki.WikiFragment
import com.melritra.guidelib.detail.fragment.xeno.XenoFragment
import com.melritra.guidelib.test.ui.common.UITestTool
import com.melritra.guidelib.test.ui.detail.AbstractDetailActivityTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest : AbstractDetailActivityTest() {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    override fun createTestHelper() = TestHelper(targetContext)

    /**
     * A getter, not a stored value: each access asks the GuidePreferences singleton again, so
     * assertions see what the last tab click saved.
     */
    private val usage get() = GuidePreferences.getInstance(targetContext.applicationContext).usage

    @After
    fun factsAgain() = usage.setDetailMode(DetailMode.FACTS)

    /** Picks a tab and lets its fade run, after which the pager is rebuilt in the tab's mode. */
    private fun selectTab(tabTitle: Int) {
        onView(withText(tabTitle)).perform(click())
        // Idling past the animation duration plus a 100 ms margin lets the fade end; before that
        // the pager has not yet been rebuilt in the new mode.
        ShadowLooper.idleMainLooper(AnimationTool.DURATION + 100, TimeUnit.MILLISECONDS)
    }

    /** The tab position and the page shown for the entity at index. */
    private fun shown(index: Int): Pair<Int, Any?> {
        val detail = host.activity as FragmentActivity
        // Pairs the selected tab position with the fragment tagged "f" plus the index; the second
        // value is null when no page with that tag has been added.
        return detail.findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition to
            detail.supportFragmentManager.findFragmentByTag("f$index")
    }

    @Test
    fun tabsSwitchAndTheChosenTabIsKept() {
        UITestTool.startDetailActivity(0, R.string.detail_tab_facts)
        assertTrue(shown(0).second is FactsFragment)
        selectTab(R.string.detail_tab_wiki)
        assertEquals(DetailMode.WIKI, usage.detailMode)
        assertTrue(shown(0).second is WikiFragment)

        pressBack()
        // The second species is opened after going back; the asserts below expect the wiki mode
        // chosen on the first one to be selected already, at tab position 1.
        UITestTool.startDetailActivity(1, R.string.detail_tab_wiki)
        assertEquals(1, shown(1).first)
        assertTrue(shown(1).second is WikiFragment)

        selectTab(R.string.detail_tab_xeno)
        assertEquals(DetailMode.XENO, usage.detailMode)
        assertEquals(2, shown(1).first)
        assertTrue(shown(1).second is XenoFragment)
    }

    @Test
    fun reselectedTabScrollsThePageReachedByTwoQuickNexts() {
        UITestTool.startDetailActivity(0, R.string.detail_tab_facts)
        // The second tap selects a page before its fragment exists.
        val next = (host.activity as FragmentActivity).findViewById<View>(R.id.next_page)
        next.performClick()
        next.performClick()
        // One second of idle time lets the pager settle on the page at index 2 and create its
        // fragment, which shown(2) then finds.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val scrollView = (shown(2).second as FactsFragment).requireView().findViewById<NestedScrollView>(R.id.scroll_view)
        scrollView.scrollTo(0, 100)
        assertEquals(100, scrollView.scrollY)
        // The facts tab is already selected, so this click is a reselection; the assert after it
        // expects page 2 scrolled back to y 0.
        onView(withText(R.string.detail_tab_facts)).perform(click())
        assertEquals(0, scrollView.scrollY)
    }

    @Test
    fun menuOpensDetailSettings() {
        UITestTool.startDetailActivity(0, R.string.detail_tab_facts)
        UITestTool.clickMenuItem(R.id.detail_action_settings, R.string.menu_action_settings)
        // host.follow runs before host.activity is checked; the assert expects the activity the
        // menu item started.
        host.follow()
        assertTrue(host.activity is SettingsDetailActivity)
    }
}
