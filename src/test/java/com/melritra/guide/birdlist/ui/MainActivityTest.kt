package com.melritra.guide.birdlist.ui

import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.test.ui.main.AbstractMainActivityTest
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AbstractMainActivityTest() {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    override fun createTestHelper() = TestHelper(targetContext)
}
