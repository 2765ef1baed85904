/*
 * Espresso UI tests that pick breeding and wintering regions on the main screen and check the
 * shown counts, the list's item count and the stored usage preferences against a filter computed
 * locally from the test helper's entities. setUp selects the SYST list mode, clears all regions,
 * asserts that neither distribution region is stored and that every entity is shown. Each test
 * then drives the region pickers through check methods that set a region, count the matching
 * entities and compare. Nothing resets between checks in one test, so each new choice replaces the
 * previous one on the screen.
 */
package com.melritra.guidelib.test.ui.main

import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.action.ViewActions.scrollTo
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withText

import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.common.preferences.UsagePreferences
import com.melritra.guidelib.main.activity.DistributionType
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Region
import com.melritra.guidelib.test.common.AbstractGuideTest
import com.melritra.guidelib.test.ui.common.RecyclerViewItemCountAssertion.Companion.withItemCount
import com.melritra.guidelib.test.ui.common.UITestTool

import org.hamcrest.core.AllOf.allOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

abstract class AbstractMainActivityDistributionTest : AbstractGuideTest() {
    /**
     * Total entity count from resources; every count check expects the all-entities text view to
     * show this number whatever filter is active.
     */
    private var numberOfEntities: Int = 0
    private lateinit var entities: List<Entity>
    /**
     * regionCodes and regionNames are read as parallel arrays: one index gives both the label to
     * click and the Region enum name, and Region.valueOf throws IllegalArgumentException if a code
     * does not match.
     */
    private lateinit var regionCodes: Array<String>
    private lateinit var regionNames: Array<String>
    private lateinit var usagePreferences: UsagePreferences

    @Before
    fun setUp() {
        numberOfEntities =
            resources.getInteger(com.melritra.guidelib.R.integer.number_of_entities)
        entities = testHelper.getEntities()
        regionCodes =
            resources.getStringArray(com.melritra.guidelib.R.array.usage_region_codes)
        regionNames =
            resources.getStringArray(com.melritra.guidelib.R.array.usage_region_names)
        usagePreferences = GuidePreferences.getInstance(targetContext.applicationContext).usage

        UITestTool.selectList(UITestTool.getItemText(ListMode.SYST))
        // Starting from no regions makes the null assertions below hold and gives a known
        // baseline.
        UITestTool.selectNoRegions(testHelper)

        assertNull(
            "No breeding region is set in the preferences.",
            usagePreferences.getDistributionRegion(DistributionType.BREEDING)
        )
        assertNull(
            "No wintering region is set in the preferences.",
            usagePreferences.getDistributionRegion(DistributionType.WINTERING)
        )

        // With no filter the eligible count must equal the total.
        testNumberOfDisplayedEntities(numberOfEntities)
    }

    @Test
    fun testBreeding() {
        checkBreeding(0)
        checkBreeding(1)
        // The last index reaches the end of the region list, which the scrollTo in the check must
        // bring on screen.
        checkBreeding(regionCodes.size - 1)
    }

    @Test
    fun testWintering() {
        checkWintering(0)
        checkWintering(1)
        checkWintering(regionCodes.size - 1)
    }

    @Test
    fun testBreedingAndWintering() {
        checkBreedingAndWintering(0, 0)
        checkBreedingAndWintering(0, 1)
        checkBreedingAndWintering(1, 0)
        checkBreedingAndWintering(1, 1)
        // Pairs of first, second and last indices cover both same-index and mixed choices.
        checkBreedingAndWintering(regionCodes.size - 1, regionCodes.size - 1)
    }

    private fun checkBreeding(breedingIndex: Int) {
        // A view id of 0 means the helper has no breeding picker, so the check does nothing and
        // the test passes without asserting.
        if (testHelper.getBreedingViewId() != 0) {
            onView(withId(testHelper.getBreedingViewId())).perform(click())

            // scrollTo comes before click because a region name far down the list may be off
            // screen, and Espresso clicks only displayed views.
            onView(withText(regionNames[breedingIndex])).perform(scrollTo(), click())

            val region = Region.valueOf(regionCodes[breedingIndex])

            // Expected count is the number of entities whose breeding set contains the region; if
            // 3 entities list it, both the eligible text and the recycler view must show 3.
            val numberOfDisplayedEntities =
                entities.count { it.breeding.contains(region) }

            testNumberOfDisplayedEntities(numberOfDisplayedEntities)

            assertEquals(
                "The breeding region is set in the preferences.", region,
                usagePreferences.getDistributionRegion(DistributionType.BREEDING)
            )
        }
    }

    private fun checkWintering(winteringIndex: Int) {
        if (testHelper.getWinteringViewId() != 0) {
            onView(withId(testHelper.getWinteringViewId())).perform(click())

            onView(withText(regionNames[winteringIndex])).perform(scrollTo(), click())

            val region = Region.valueOf(regionCodes[winteringIndex])

            val numberOfDisplayedEntities =
                entities.count { it.wintering.contains(region) }

            testNumberOfDisplayedEntities(numberOfDisplayedEntities)

            assertEquals(
                "The wintering region is set in the preferences.", region,
                usagePreferences.getDistributionRegion(DistributionType.WINTERING)
            )
        }
    }

    private fun checkBreedingAndWintering(breedingIndex: Int, winteringIndex: Int) {
        // Runs only when both pickers exist; if either id is 0 the whole pair check is skipped.
        if (testHelper.getBreedingViewId() != 0 && testHelper.getWinteringViewId() != 0) {
            onView(withId(testHelper.getBreedingViewId())).perform(click())

            onView(withText(regionNames[breedingIndex])).perform(scrollTo(), click())

            onView(withId(testHelper.getWinteringViewId())).perform(click())

            onView(withText(regionNames[winteringIndex])).perform(scrollTo(), click())

            val breedingRegion = Region.valueOf(regionCodes[breedingIndex])
            val winteringRegion = Region.valueOf(regionCodes[winteringIndex])

            // Both conditions must hold, so the expected count is the intersection: an entity
            // breeding there but wintering elsewhere is not counted.
            val numberOfDisplayedEntities =
                entities.count {
                    it.breeding.contains(breedingRegion) && it.wintering.contains(
                        winteringRegion
                    )
                }

            testNumberOfDisplayedEntities(numberOfDisplayedEntities)

            assertEquals(
                "The breeding region is set in the preferences.", breedingRegion,
                usagePreferences.getDistributionRegion(DistributionType.BREEDING)
            )
            assertEquals(
                "The wintering region is set in the preferences.", winteringRegion,
                usagePreferences.getDistributionRegion(DistributionType.WINTERING)
            )
        }
    }

    /**
     * Checks three things: the all-entities text stays at the total, the eligible text equals the
     * given number, and the recycler view holds that many items. isDisplayed in allOf means only a
     * visible view with each id matches.
     */
    private fun testNumberOfDisplayedEntities(numberOfDisplayedEntities: Int) {
        onView(
            allOf(
                withId(com.melritra.guidelib.R.id.main_num_all_entities_text_view),
                isDisplayed()
            )
        ).check(matches(withText(numberOfEntities.toString())))

        onView(
            allOf(
                withId(com.melritra.guidelib.R.id.main_num_eligible_entities_text_view),
                isDisplayed()
            )
        ).check(matches(withText(numberOfDisplayedEntities.toString())))

        onView(withId(com.melritra.guidelib.R.id.recycler_view)).check(
            withItemCount(numberOfDisplayedEntities)
        )
    }
}
