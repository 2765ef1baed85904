/*
 * Tests the main screen's Play menu items, first with no app able to take their intents and then
 * with a store activity registered in the shadow package manager. ActivityHost collects the
 * intents aimed outside the app in foreignIntents, which the test reads for their action, package
 * and URL.
 */
package com.melritra.guide.birdlist.ui

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.R
import com.melritra.guidelib.test.ui.common.UITestTool.clickMenuItem
import com.melritra.guidelib.test.ui.main.AbstractMainActivityTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AbstractMainActivityTest() {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    override fun createTestHelper() = TestHelper(targetContext)

    @Test
    fun playItemsOpenTheStoreOrSayItIsMissing() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        // As on a device, starting an intent that no installed app takes fails.
        shadowOf(application).checkActivities(true)
        clickMenuItem(R.id.main_action_play, R.string.menu_action_play)
        onView(withText(R.string.main_play_activity_not_found)).check(matches(isDisplayed()))
        // The failed start records no intent, so ActivityHost, which follows on each Espresso idle
        // check, has none to keep.
        assertTrue(host.foreignIntents.isEmpty())
        // With the Play Store installed, both items open it.
        val store = ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity")
        shadowOf(application.packageManager).addActivityIfNotPresent(store)
        // The filter matches VIEW intents with the default category for http URLs on
        // play.google.com, so both intents now resolve to the store.
        shadowOf(application.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataAuthority("play.google.com", null)
        })
        // The first click starts the app's store page and the second the developer page, in that
        // order in foreignIntents.
        clickMenuItem(R.id.main_action_play, R.string.menu_action_play)
        clickMenuItem(R.id.main_action_play_apps, R.string.menu_action_play_apps)
        // The intents name a package but no component, so follow moves them into foreignIntents.
        host.follow()
        assertEquals(2, host.foreignIntents.size)
        assertEquals("http://play.google.com/store/apps/details?id=" + application.packageName, host.foreignIntents[0].dataString)
        assertTrue(host.foreignIntents[1].dataString!!.startsWith("http://play.google.com/store/apps/dev?id="))
        host.foreignIntents.forEach {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("com.android.vending", it.`package`)
        }
    }
}
