/*
 * Checks that choosing the help action from the main activity's menu opens a screen whose toolbar
 * shows the main help title.
 */
package com.melritra.guidelib.test.ui.main

import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.hasDescendant
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.melritra.guidelib.R
import com.melritra.guidelib.test.common.AbstractGuideTest
import com.melritra.guidelib.test.ui.common.UITestTool.clickMenuItem
import org.junit.Test

abstract class AbstractMainActivityTest: AbstractGuideTest() {
    //-----------------------------------------------------------------------------
    // Tests
    //-----------------------------------------------------------------------------

    @Test
    fun testHelp() {
        // The action is identified by both its menu item id and its title string.
        clickMenuItem(R.id.main_action_help, R.string.menu_action_help)
        // hasDescendant is used because the title text sits in a child view of the toolbar, not in
        // the toolbar itself.
        onView(withId(R.id.toolbar)).check(
            matches(
                hasDescendant(
                    withText(R.string.help_main_title)
                )
            )
        )
    }
}
