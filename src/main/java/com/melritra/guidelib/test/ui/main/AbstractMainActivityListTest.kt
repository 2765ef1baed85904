/*
 * Exercises the main activity's list modes through the UI with Espresso. setUp reads the expected
 * entity count from a resource, takes the preferences singleton and its main and alternative name
 * languages, and deselects every region. Each test picks a mode by its spinner text, then checks
 * the spinner, the row count, the total-count label and that the mode was stored in preferences.
 * testSwipeDetailsAndBack then follows an opened entity through its detail pager and back,
 * checking which list row is shown.
 */
package com.melritra.guidelib.test.ui.main

import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.Espresso.pressBack
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.action.ViewActions.swipeLeft
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.contrib.RecyclerViewActions.actionOnItemAtPosition
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withContentDescription
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withSpinnerText
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.GuideState
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.activity.ListMode.ALPHA
import com.melritra.guidelib.common.activity.ListMode.ALPHA_COMPACT
import com.melritra.guidelib.common.activity.ListMode.ALPHA_DOWN
import com.melritra.guidelib.common.activity.ListMode.KEY
import com.melritra.guidelib.common.activity.ListMode.SYST
import com.melritra.guidelib.common.activity.ListMode.SYST_COMPACT
import com.melritra.guidelib.common.activity.ListMode.SYST_DOWN
import com.melritra.guidelib.common.activity.ListMode.SYST_GROUP
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.test.common.AbstractGuideTest
import com.melritra.guidelib.test.ui.common.RecyclerViewItemCountAssertion.Companion.withItemCount
import com.melritra.guidelib.test.ui.common.UITestTool
import org.hamcrest.core.AllOf.allOf
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import java.text.Collator

/**
 * Test methods run in name order: testDownloadedLists, then testGroupedList, then
 * testNonGroupedLists.
 */
@FixMethodOrder(value = MethodSorters.NAME_ASCENDING)
abstract class AbstractMainActivityListTest : AbstractGuideTest() {

    private lateinit var preferences: GuidePreferences
    /**
     * Stays -1 until setUp reads the resource. After that it is the expected row count in flat
     * modes and the text of the total-count label.
     */
    private var numberOfEntities = -1

    /**
     * Read once in setUp. These give the header and subtitle texts expected in the detail view,
     * and the sort key for alpha modes.
     */
    private lateinit var mainNameLang: Translated.Language
    private lateinit var altNameLang: Translated.Language

    @Before
    fun setUp() {

        numberOfEntities =
            resources.getInteger(R.integer.number_of_entities)
        preferences =
            GuidePreferences.getInstance(targetContext.applicationContext)

        mainNameLang = preferences.settings.mainNameLang
        altNameLang = preferences.settings.altNameLang

        // We deselect all regions
        UITestTool.selectNoRegions(testHelper)
    }

    //-----------------------------------------------------------------------------
    // Tests
    //-----------------------------------------------------------------------------

    @Test
    fun testDownloadedLists() {
        // Only the spinner text and the stored mode are checked for these modes, with no row
        // counts or detail navigation.
        fun testDownloadedList(mode: ListMode) {
            val listItemText = UITestTool.getItemText(mode)
            UITestTool.selectList(listItemText)

            // We check the spinner selection
            onView(withId(R.id.spinner)).check(matches(withSpinnerText(listItemText)))

            // We check that the list mode is set in the preferences
            assertEquals("The non grouped list mode, $mode, is set in the preferences.", mode, preferences.usage.listMode)
        }

        testDownloadedList(ALPHA_DOWN)
        testDownloadedList(SYST_DOWN)
    }

    @Test
    fun testGroupedList() {
        // Clears any entity held by GuideState before the grouped list is shown.
        GuideState.getInstance().entity = null

        val groups = testHelper.getGroups()

        var mode = SYST_GROUP

        val listItemText = UITestTool.getItemText(mode)
        UITestTool.selectList(listItemText)

        // We check the spinner selection
        onView(withId(R.id.spinner)).check(matches(withSpinnerText(listItemText)))

        // Now we test the grouped list
        var recyclerViewId = R.id.recycler_view
        // While every group is collapsed, there is exactly one row per group.
        onView(withId(recyclerViewId)).check(
            withItemCount(
                groups.size
            )
        )

        // Now we open the first group
        onView(withId(recyclerViewId)).perform(
            actionOnItemAtPosition<ViewHolder>(
                0,
                click()
            )
        )
        // We verify that the group is opened
        val expectedItemCount = groups.size + groups[0].numberOfEntities
        // Expanding group 0 inserts its entities below its header. For example, 3 groups with 5
        // entities in the first give 3 + 5 = 8 rows.
        onView(withId(recyclerViewId)).check(
            withItemCount(expectedItemCount)
        )

        // Then we close the group
        onView(withId(recyclerViewId)).perform(
            actionOnItemAtPosition<ViewHolder>(
                0,
                click()
            )
        )

        // With the group collapsed again, the total label still shows every entity, not the number
        // of groups.
        onView(
            allOf(
                withId(R.id.main_num_all_entities_text_view),
                isDisplayed()
            )
        ).check(matches(withText(numberOfEntities.toString())))

        // Choosing a mode in the spinner must have written it to preferences.usage.listMode.
        assertEquals("The grouped list mode is set in the preferences.", mode, preferences.usage.listMode)

        // Now we open the first group again
        onView(withId(recyclerViewId)).perform(
            actionOnItemAtPosition<ViewHolder>(
                0,
                click()
            )
        )

        // and then the item at position 1
        onView(withId(recyclerViewId)).perform(
            actionOnItemAtPosition<ViewHolder>(
                1,
                click()
            )
        )

        // With group 0 open, row 1 is that group's first entity, so the detail view must show
        // entities[0]. This pass returns with the toolbar up button.
        testSwipeDetailsAndBack(mode, true)

        // Now, we choose the item at position 1 again, and go back with back button
        onView(withId(recyclerViewId)).perform(
            actionOnItemAtPosition<ViewHolder>(
                1,
                click()
            )
        )

        // Same check again, but returning with the system back key.
        testSwipeDetailsAndBack(mode, false)
    }

    @Test
    open fun testNonGroupedLists() {

        // The lists

        checkNonGroupedList(ALPHA)
        // Each call switches mode, then runs the full open, swipe and return cycle twice.
        checkNonGroupedList(ALPHA_COMPACT)
        checkNonGroupedList(KEY)
        checkNonGroupedList(SYST)
        checkNonGroupedList(SYST_COMPACT)
    }

    //-----------------------------------------------------------------------------
    // Private methods
    //-----------------------------------------------------------------------------

    private fun testSwipeDetailsAndBack(listMode: ListMode, useUpButton: Boolean) {

        // toMutableList gives a new list that sortWith can reorder.
        val entities = testHelper.getEntities().toMutableList()

        // The alpha mode is a special case
        if (preferences.usage.isAlpha) {
            // Alpha modes list rows by main-language name, compared with a default-locale
            // Collator. Sorting the same way makes entities[i] match row i; other modes use the
            // helper's order as it is. isAlpha reads the mode already stored by the spinner
            // selection.
            entities.sortWith(object : kotlin.Comparator<Entity> {
                private val collator = Collator.getInstance()
                override fun compare(
                    entity1: Entity,
                    entity2: Entity
                ): Int {
                    return collator.compare(
                        entity1.getName(mainNameLang),
                        entity2.getName(mainNameLang)
                    )
                }
            })
        }

        // We check that the detail view is opened to right entity
        onView(
            allOf(withId(R.id.detail_toolbar_header_text_view), isDisplayed())
        )
            .check(matches(withText(entities[0].getName(mainNameLang))))
        // The toolbar subtitle shows the same entity's name in the alternative language.
        onView(
            allOf(withId(R.id.detail_toolbar_text_text_view), isDisplayed())
        )
            .check(matches(withText(entities[0].getName(altNameLang))))

        // Now, we swipe a few times left
        val swipeCount =
            if (SYST_GROUP == listMode) 0 else 20
        // Each swipe moves the pager on by one entity, so after 20 swipes the pager shows
        // entities[20]. A flat mode therefore needs at least 21 entities. The grouped mode does
        // not swipe, so it stays on entities[0].
        for (i in 0 until swipeCount) {
            onView(withId(R.id.view_pager)).perform(swipeLeft())
        }

        // And go back
        if (useUpButton) {
            // The up arrow is found by the AppCompat content description for the action bar up
            // button.
            onView(withContentDescription(R.string.abc_action_bar_up_description)).perform(
                click()
            )
        } else {
            pressBack()
        }

        // We check that we are in the list and the last shown entity is displayed
        onView(withText(entities[swipeCount].getName(mainNameLang))).check(
            matches(
                isDisplayed()
            )
        )
    }

    /**
     * Protected so that subclasses can run the same cycle for other modes. The flow is: select the
     * mode, check the counts and the stored mode, then open row 0 and run the swipe check twice.
     */
    protected fun checkNonGroupedList(listMode: ListMode) {

        val listItemText = UITestTool.getItemText(listMode)
        UITestTool.selectList(listItemText)

        val entities = testHelper.getEntities().toMutableList()

        if (preferences.usage.isAlpha) {
            entities.sortWith(object : kotlin.Comparator<Entity> {
                private val collator = Collator.getInstance()
                override fun compare(
                    entity1: Entity,
                    entity2: Entity
                ): Int {
                    return collator.compare(
                        entity1.getName(mainNameLang),
                        entity2.getName(mainNameLang)
                    )
                }
            })
        }

        // We check the spinner selection
        onView(withId(R.id.spinner)).check(matches(withSpinnerText(listItemText)))

        // We check, that we have right number of entities listed
        onView(
            allOf(withId(R.id.recycler_view), isDisplayed())
        ).check(
            withItemCount(numberOfEntities)
        )

        // We check that the total number is right
        onView(
            allOf(withId(R.id.main_num_all_entities_text_view), isDisplayed())
        ).check(matches(withText(numberOfEntities.toString())))

        // We check that the correct list mode is set in the preferences
        assertEquals("The non grouped list mode, $listMode, is set in the preferences.", listMode, preferences.usage.listMode)

        // We choose first entity of the list
        onView(withId(R.id.recycler_view)).perform(
            actionOnItemAtPosition<ViewHolder>(
                0,
                click()
            )
        )

        // Row 0 opens entities[0], which is what testSwipeDetailsAndBack expects to see first.
        testSwipeDetailsAndBack(listMode, true)

        // Now, we choose the first entity, and go back with back button
        onView(withId(R.id.recycler_view)).perform(
            actionOnItemAtPosition<ViewHolder>(
                0,
                click()
            )
        )

        // Row 0 is opened again, and this time the test returns with the back key instead of the
        // up button.
        testSwipeDetailsAndBack(listMode, false)
    }

}
