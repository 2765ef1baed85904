package com.melritra.guide.birdlist.main

import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.test.ui.main.AbstractMainActivityListTest
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Native graphics lays the EULA snackbar out above the FAB as a device does; the legacy mode puts it over the filter bar. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityListTest : AbstractMainActivityListTest() {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    override fun createTestHelper() = TestHelper(targetContext)

    /** The app offers no KEY mode (usage_main_spinner_codes); its image key list is checked in its place. */
    @Test
    override fun testNonGroupedLists() {
        checkNonGroupedList(ListMode.ALPHA)
        checkNonGroupedList(ListMode.ALPHA_COMPACT)
        checkNonGroupedList(ListMode.IMAGE_KEY)
        checkNonGroupedList(ListMode.SYST)
        checkNonGroupedList(ListMode.SYST_COMPACT)
    }
}
