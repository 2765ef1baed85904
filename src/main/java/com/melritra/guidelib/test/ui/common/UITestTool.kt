package com.melritra.guidelib.test.ui.common

import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import androidx.test.espresso.Espresso
import androidx.test.espresso.action.ViewActions
import androidx.test.espresso.assertion.ViewAssertions
import androidx.test.espresso.contrib.RecyclerViewActions
import androidx.test.espresso.matcher.ViewMatchers
import androidx.test.platform.app.InstrumentationRegistry
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.test.common.TestHelperInterface
import org.hamcrest.CoreMatchers
import org.hamcrest.Matcher
import org.hamcrest.core.AllOf

/** A singleton that contains helper methods to be used by other UI test classes.  */
object UITestTool {
    /**
     * Returns the matcher that matches the menu item primarily based on id, and secondly on text.
     */
    private fun withMenuIdOrText(@IdRes menuItemId: Int, @StringRes menuItemTextId: Int):
            Matcher<View> {
        // Espresso throws if the id is absent or not displayed on the action bar.
        return try {
            val matcher = ViewMatchers.withId(menuItemId)
            Espresso.onView(matcher).check(ViewAssertions.matches(ViewMatchers.isDisplayed()))
            matcher
        } catch (_: Exception) {
            // The menu is opened here, before the caller clicks, so the text matcher can find the
            // item.
            Espresso.openActionBarOverflowOrOptionsMenu(InstrumentationRegistry.getInstrumentation().targetContext)
            ViewMatchers.withText(menuItemTextId)
        }
    }

    /**
     * Clicks the menu item specified by the menu id and text id, found in the values strings.
     * Allows locating menu item both in the expanded menu (lists menu items) and in the non-expanded
     * menu in which menu items are collected behind the more-vertical icon.
     */
    fun clickMenuItem(@IdRes menuItemId: Int, @StringRes menuItemTextId: Int) {
        Espresso.onView(withMenuIdOrText(menuItemId, menuItemTextId)).perform(ViewActions.click())
    }

    /**
     * Clicks the primary button.
     */
    fun clickPrimaryButton() {
        Espresso.onView(ViewMatchers.withId(R.id.primary)).perform(ViewActions.click())
    }

    /**
     * Clicks the secondary button.
     */
    fun clickSecondaryButton() {
        Espresso.onView(ViewMatchers.withId(R.id.secondary)).perform(ViewActions.click())
    }

    /** Return the item text mapped to the spinner list item positions.  */
    fun getItemText(listMode: ListMode): String {
        // Codes and names are paired by index, so both arrays must have the same order and length.
        val resources = InstrumentationRegistry.getInstrumentation().targetContext.resources
        val listIds =
            resources.getStringArray(R.array.usage_main_spinner_codes)
        val listNames =
            resources.getStringArray(R.array.usage_main_spinner_names)

        var i = 0
        for (listId in listIds) {
            // valueOf throws IllegalArgumentException if a code is not a ListMode name.
            if (ListMode.valueOf(listId) == listMode) {
                return listNames[i]
            }
            i++
        }

        // This is reached only when no code maps to listMode.
        throw IllegalArgumentException(
                String.format("The list mode \"%s\" is missing from the dropdown codes array.",
                        listMode))
    }

    /** Selects the list specified.  */
    fun selectList(itemText: String) {
        // The spinner popup must be open before onData can match its items.
        Espresso.onView(ViewMatchers.withId(R.id.spinner)).perform(ViewActions.click())
        // This matches the adapter item that is a String equal to itemText.
        Espresso.onData(AllOf.allOf(CoreMatchers.`is`(CoreMatchers.instanceOf(String::class.java)),
                CoreMatchers.`is`(itemText))).perform(ViewActions.click())
    }

    /** Sets the breeding and wintering views to *Doesn't use* option.  */
    fun selectNoRegions(testHelper : TestHelperInterface) {
        // If applicable, set breeding region to "Doesn't use"
        if (testHelper.getBreedingViewId() != 0) {
            // An id of 0 means this layout has no breeding view, so the step is skipped.
            Espresso.onView(ViewMatchers.withId(testHelper.getBreedingViewId())).perform(ViewActions.click())
            // This chooses the dialog's default option in the region dialog just opened.
            Espresso.onView(ViewMatchers.withText(R.string.main_region_dialog_default))
                    .perform(ViewActions.click())
        }
        // If applicable, set wintering region to "Doesn't use"
        if (testHelper.getWinteringViewId() != 0) {
            Espresso.onView(ViewMatchers.withId(testHelper.getWinteringViewId())).perform(ViewActions.click())
            Espresso.onView(ViewMatchers.withText(R.string.main_region_dialog_default))
                    .perform(ViewActions.click())
        }
    }

    /**
     * Starts the detail activity for the specified entity index and selects the correct tab.
     * @param entityIndex The position of the entity in the main list.
     * @param tabTitleRes Resource string id for the tab to be opened.
     */
    fun startDetailActivity(entityIndex: Int, @StringRes tabTitleRes: Int) {
        // Select the systematic list
        selectList(getItemText(ListMode.SYST))
        // Make sure the list is scrolled a little so that the given entity is not the first
        Espresso.onView(ViewMatchers.withId(R.id.recycler_view))
                .perform(RecyclerViewActions.scrollToPosition<RecyclerView.ViewHolder>(entityIndex + 2))
        // Click the entity at the position entityIndex
        Espresso.onView(ViewMatchers.withId(R.id.recycler_view))
                .perform(RecyclerViewActions.actionOnItemAtPosition<RecyclerView.ViewHolder>(
                        entityIndex, ViewActions.click()))
        // Click the correct tab title
        Espresso.onView(ViewMatchers.withText(tabTitleRes)).perform(ViewActions.click())
    }

    /** Waits for transition animations for half a second.  */
    @Throws(InterruptedException::class)
    fun waitForAnimations() {
        // The delay is fixed and does not depend on whether the animations have actually ended.
        val halfSecond = 500L
        Thread.sleep(halfSecond)
    }
}
