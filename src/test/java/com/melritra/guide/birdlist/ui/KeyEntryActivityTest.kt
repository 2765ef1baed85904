package com.melritra.guide.birdlist.ui

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.melritra.guide.birdlist.R
import com.melritra.guide.birdlist.activity.KeyEntryActivity
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.key.fragment.KeyEntryFragment
import com.melritra.guidelib.key.model.BillColor
import com.melritra.guidelib.key.model.BillLength
import com.melritra.guidelib.key.model.PlumageColor
import com.melritra.guidelib.key.model.TailLength
import com.melritra.guidelib.key.model.TotalLength
import com.melritra.guidelib.test.ui.key.AbstractKeyEntryActivityTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** On a phone-sized screen, so that all five rows and each dialog's items are shown (Robolectric's default is 320x470 dp). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class KeyEntryActivityTest : AbstractKeyEntryActivityTest() {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    override fun createTestHelper() = TestHelper(targetContext)

    private val preferences get() = GuidePreferences.getInstance(targetContext.applicationContext)

    /** This app's main fab opens the image key, so key entry is started by intent, as its host would. */
    override fun openKeyEntry() {
        host.activity.startActivity(Intent(host.activity, KeyEntryActivity::class.java))
        host.follow()
    }

    /** The name shown for [code] in the names array paired with the codes array. */
    private fun name(codesRes: Int, namesRes: Int, code: Enum<*>) =
        resources.getStringArray(namesRes)[resources.getStringArray(codesRes).indexOf(code.name)]

    @Test
    fun testOpensWithStoredValues() {
        preferences.keyEntry.run {
            setTotalLength(TotalLength.M)
            setPlumageColors(setOf(PlumageColor.WHITE, PlumageColor.BLACK))
            setBillLength(BillLength.XS)
            setBillColors(setOf(BillColor.YELLOW_WHITE))
            setTailLength(TailLength.XXL)
        }
        openKeyEntry()
        listOf(
            name(R.array.key_entry_total_length_codes, R.array.key_entry_total_length_names, TotalLength.M),
            // Colours are listed in the order of the names array, whatever order they were stored in.
            name(R.array.key_entry_plumage_color_codes, R.array.key_entry_plumage_color_names, PlumageColor.BLACK) +
                    ", " + name(R.array.key_entry_plumage_color_codes, R.array.key_entry_plumage_color_names, PlumageColor.WHITE),
            name(R.array.key_entry_bill_length_codes, R.array.key_entry_bill_length_names, BillLength.XS),
            name(R.array.key_entry_bill_color_codes, R.array.key_entry_bill_color_names, BillColor.YELLOW_WHITE),
            name(R.array.key_entry_tail_length_codes, R.array.key_entry_tail_length_names, TailLength.XXL)
        ).forEach { onView(withText(it)).check(matches(isDisplayed())) }
    }

    @Test
    fun turningTheScreenKeepsOneKeyEntryList() {
        openKeyEntry()
        host.recreate()
        assertEquals(1, (host.activity as FragmentActivity).supportFragmentManager.fragments.count { it is KeyEntryFragment })
    }

    /**
     * The inherited test expects the spinner to show KEY, which this app's spinner does not offer
     * (it names no keys XML). What applies: the fab stores KEY as list mode and returns up to main.
     */
    @Test
    override fun testCheckButton() {
        openKeyEntry()
        val keyEntry = host.activity
        keyEntry.findViewById<View>(R.id.fab).performClick()
        assertEquals(ListMode.KEY, preferences.usage.listMode)
        assertTrue(keyEntry.isFinishing)
        // Robolectric's spinner reports position -1 for a mode it lacks; a real one selects nothing.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            host.follow()
            assertTrue(host.activity is MainActivity)
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
            // The preferences outlive the test in this process, and so would KEY.
            preferences.usage.setListMode(ListMode.SYST_GROUP)
        }
    }
}
