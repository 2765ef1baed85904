/*
 * Checks that a breeding region narrows the main list and that the region dialog's default entry
 * clears the filter. The species count drops to 2 and then returns to all 23 in both the counter
 * and the list. No breeding region is left stored in GuidePreferences.
 */
package com.melritra.guide.birdlist.main

import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.action.ViewActions.scrollTo
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.melritra.guide.birdlist.R
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.main.activity.DistributionType
import com.melritra.guidelib.test.ui.common.RecyclerViewItemCountAssertion.Companion.withItemCount
import com.melritra.guidelib.test.ui.main.AbstractMainActivityDistributionTest
import org.hamcrest.CoreMatchers.allOf
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Native graphics lays the EULA snackbar out above the FAB as a device does; the legacy mode puts it over the filter bar. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityDistributionTest : AbstractMainActivityDistributionTest() {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    override fun createTestHelper() = TestHelper(targetContext)

    @Test
    fun testNoRegionRestoresAll() {
        onView(withId(R.id.breeding_text)).perform(click())
        // scrollTo brings the region entry into view first, since a click on a view outside the
        // visible part of the list would not be performed.
        onView(withText(R.string.region_ioc_af)).perform(scrollTo(), click())
        // isDisplayed narrows the match to the visible counter, in case the id appears on more
        // than one view in the hierarchy.
        onView(allOf(withId(R.id.main_num_eligible_entities_text_view), isDisplayed())).check(matches(withText("2")))
        onView(withId(R.id.breeding_text)).perform(click())
        onView(withText(R.string.main_region_dialog_default)).perform(click())
        onView(allOf(withId(R.id.main_num_eligible_entities_text_view), isDisplayed())).check(matches(withText("23")))
        onView(withId(R.id.recycler_view)).check(withItemCount(23))
        // Null means no breeding filter is stored at all, not one that happens to match every
        // species.
        assertNull(GuidePreferences.getInstance(targetContext).usage.getDistributionRegion(DistributionType.BREEDING))
    }
}
