package com.melritra.guidelib.test.ui.about

import androidx.test.espresso.Espresso
import com.melritra.guidelib.R
import com.melritra.guidelib.test.common.AbstractGuideTest
import com.melritra.guidelib.test.ui.common.UITestTool
import org.junit.Test

/**
 * Starts the AboutActivity.
 */
abstract class AbstractAboutActivityTest : AbstractGuideTest() {
    /**
     * Opens About from the settings item or the overflow menu, then returns with back.
     */
    @Test
    fun startAboutActivity() {
        // Open the about activity
        UITestTool.clickMenuItem(R.id.main_action_settings, R.string.menu_action_about)
        // Press back to return to the main screen
        Espresso.pressBack()
    }
}
