/*
 * Espresso UI tests for the image key entry screen, which is opened with the main screen's fab;
 * concrete subclasses inherit them. One test checks that the check button leaves the spinner
 * showing the image key list mode. The other checks that the help menu item opens the image key
 * entry help page.
 */
package com.melritra.guidelib.test.ui.imagekey

import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.hasDescendant
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withSpinnerText
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.test.common.AbstractGuideTest
import com.melritra.guidelib.test.ui.common.UITestTool
import org.junit.Test

abstract class AbstractImageKeyEntryActivityTest : AbstractGuideTest() {

    @Test
    fun testCheckButton() {
        // Starting from the systematic list means the final spinner check can only pass if the
        // check button switched the mode to the image key.
        UITestTool.selectList(UITestTool.getItemText(ListMode.SYST))
        onView(withId(R.id.fab)).perform(click())
        onView(withId(R.id.check)).perform(click())
        onView(withId(R.id.spinner)).check(
            matches(
                withSpinnerText(
                    UITestTool.getItemText(
                        ListMode.IMAGE_KEY
                    )
                )
            )
        )
    }

    @Test
    fun testHelp() {
        // No list mode is chosen first, because this test only needs the entry screen's menu.
        onView(withId(R.id.fab)).perform(click())
        UITestTool.clickMenuItem(R.id.image_key_entry_action_help, R.string.menu_action_help)
        onView(withId(R.id.toolbar)).check(matches(hasDescendant(withText(R.string.help_image_key_entry_title))))
    }

}
