/*
 * Espresso UI tests for the key entry screen, run through concrete subclasses. On that screen,
 * total length, plumage color, bill length, bill color and tail length are each picked in a
 * dialog. The tests click dialog titles and names taken from string resources. They then compare
 * the values held by the KeyEntryPreferences fetched in setUp with enums built from matching code
 * arrays. Tests of key values open the screen through openKeyEntry and press the clear action
 * first, so choices stored by earlier runs do not reach the asserts. A length key stores a choice
 * on a single name click, while the color keys also need the primary button.
 */
package com.melritra.guidelib.test.ui.key

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.hasDescendant
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withSpinnerText
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.common.preferences.KeyEntryPreferences
import com.melritra.guidelib.key.model.BillColor
import com.melritra.guidelib.key.model.BillLength
import com.melritra.guidelib.key.model.PlumageColor
import com.melritra.guidelib.key.model.TailLength
import com.melritra.guidelib.key.model.TotalLength
import com.melritra.guidelib.test.common.AbstractGuideTest
import com.melritra.guidelib.test.ui.common.UITestTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

abstract class AbstractKeyEntryActivityTest : AbstractGuideTest() {

    companion object {
        /**
         * Opens the key titled titleRes and picks its first name. When confirm is true, the primary
         * button is pressed as well, which the multi-select keys need to close their dialog.
         */
        private fun setFirst(
            test: AbstractKeyEntryActivityTest,
            @StringRes titleRes: Int,
            @ArrayRes namesRes: Int,
            confirm: Boolean
        ) {
            onView(withText(titleRes)).perform(click())
            // Index 0 assumes the names array is not empty; the click matches the name's displayed
            // text.
            onView(withText(test.resources.getStringArray(namesRes)[0])).perform(click())
            if (confirm)
                UITestTool.clickPrimaryButton()
        }

        /**
         * Toggles the name at index in the key's dialog and confirms with the primary button.
         * Since the color dialogs toggle, calling it twice with the same index deselects that name
         * again.
         */
        private fun clickEntry(titleRes: Int, names: Array<String>, index: Int) {
            onView(withText(titleRes)).perform(click())
            onView(withText(names[index])).perform(click())
            UITestTool.clickPrimaryButton()
        }
    }

    /**
     * Set in setUp before each test; the asserts read the stored choices through it after the UI
     * steps.
     */
    private lateinit var keyEntryPreferences: KeyEntryPreferences

    @Before
    fun setUp() {
        // The tests expect this object to reflect what the screen under test stores, since they
        // assert on it right after clicking.
        keyEntryPreferences = GuidePreferences.getInstance(targetContext.applicationContext).keyEntry
    }

    /**
     * Opens key entry with the main screen's fab. An app whose fab opens another screen overrides
     * this to start key entry the way the app does.
     */
    protected open fun openKeyEntry() {
        onView(withId(R.id.fab)).perform(click())
    }

    /**
     * Clearing right after opening makes each key test start from the not-selected state, whatever
     * an earlier test left stored.
     */
    private fun goToKeyActivityAndClearPreferences() {
        openKeyEntry()
        onView(withId(R.id.key_entry_action_clear)).perform(click())
    }

    @Test
    open fun testCheckButton() {
        // Starting from the systematic list means the spinner check can only pass if the flow
        // switched the mode to the key.
        UITestTool.selectList(UITestTool.getItemText(ListMode.SYST))
        onView(withId(R.id.fab)).perform(click())
        // The fab is pressed a second time, now on the screen the first click opened, and
        // afterwards the spinner is expected to show the key list mode.
        onView(withId(R.id.fab)).perform(click())
        onView(withId(R.id.spinner)).check(matches(withSpinnerText(UITestTool.getItemText(ListMode.KEY))))
    }

    @Test
    fun testHelp() {
        openKeyEntry()
        UITestTool.clickMenuItem(R.id.key_entry_action_help, R.string.menu_action_help)
        onView(withId(R.id.toolbar)).check(matches(hasDescendant(withText(R.string.help_key_entry_title))))
    }

    @Test
    fun testClearButton() {
        openKeyEntry()
        // Clearing first means every value asserted below was set by this test, not left over.
        onView(withId(R.id.key_entry_action_clear)).perform(click())

        // Picks the first name of all five keys; only the two color keys pass true, because their
        // dialogs need the primary button to close.
        setFirst(this, R.string.key_entry_total_length_title, R.array.key_entry_total_length_names, false)
        setFirst(this, R.string.key_entry_plumage_color_title, R.array.key_entry_plumage_color_names, true)
        setFirst(this, R.string.key_entry_bill_length_title, R.array.key_entry_bill_length_names, false)
        setFirst(this, R.string.key_entry_bill_color_title, R.array.key_entry_bill_color_names, true)
        setFirst(this, R.string.key_entry_tail_length_title, R.array.key_entry_tail_length_names, false)
        // One clear must reset all five keys: the lengths return to NOT_SELECTED and both color
        // sets become empty.
        onView(withId(R.id.key_entry_action_clear)).perform(click())

        assertEquals("Total length is not set.", TotalLength.NOT_SELECTED, keyEntryPreferences.totalLength)
        assertTrue("Plumage color is not set.", keyEntryPreferences.plumageColors.isEmpty())
        assertEquals("Bill length is not set.", BillLength.NOT_SELECTED, keyEntryPreferences.billLength)
        assertTrue("Bill color is not set.", keyEntryPreferences.billColors.isEmpty())
        assertEquals("Tail length is not set.", TailLength.NOT_SELECTED, keyEntryPreferences.tailLength)
    }

    /**
     * Tests the alternative key items with [namesArray].
     * The preference that is tested within [keyTitle] is tested with the [testPreferences] test function.
     */
    private fun testMultiSelectKey(
        @ArrayRes namesArray: Int,
        @StringRes keyTitle: Int,
        testPreferences: (Boolean, Boolean) -> Unit
    ) {
        // Loaded as strings so that the expected summary texts can be built from them below.
        val names = resources.getStringArray(namesArray)

        goToKeyActivityAndClearPreferences()
        // Opening the dialog and leaving with the secondary button must store nothing, so the
        // check expects (false, false).
        onView(withText(keyTitle)).perform(click())
        UITestTool.clickSecondaryButton()
        testPreferences(false, false)

        // Selecting the first name makes the key's summary show that name alone and stores only
        // the first value: (true, false).
        clickEntry(keyTitle, names, 0)
        onView(withText(names[0])).check(matches(isDisplayed()))
        testPreferences(true, false)

        clickEntry(keyTitle, names, 1)
        // With both names selected the summary reads names[0] + ", " + names[1]; for names "A" and
        // "B" that is "A, B".
        onView(withText(names[0] + ", " + names[1])).check(matches(isDisplayed()))
        testPreferences(true, true)

        // Clicking the first name again deselects it, leaving only the second: the summary shows
        // names[1] and the check expects (false, true).
        clickEntry(keyTitle, names, 0)
        onView(withText(names[1])).check(matches(isDisplayed()))
        testPreferences(false, true)
    }

    @Test
    fun testPlumageColorKey() {
        val names = R.array.key_entry_plumage_color_names
        val codes = resources.getStringArray(R.array.key_entry_plumage_color_codes)
        // The codes array pairs with the names array by index; valueOf throws
        // IllegalArgumentException when a code is not an enum constant name, so a mismatched
        // resource fails here.
        val color0 = PlumageColor.valueOf(codes[0])
        val color1 = PlumageColor.valueOf(codes[1])

        testMultiSelectKey(names, R.string.key_entry_plumage_color_title) { first, second ->
            if (first)
                assertTrue("The first plumage color is set.", keyEntryPreferences.plumageColors.contains(color0))
            if (second)
                assertTrue("The second plumage color is set.", keyEntryPreferences.plumageColors.contains(color1))
            // The size check expects 2 when both are set, 1 when exactly one is set, and 0
            // otherwise, so a stray extra color fails even when both expected colors are present.
            assertTrue(
                "No other plumage color is set.",
                keyEntryPreferences.plumageColors.size == if (first && second) 2 else if (first xor second) 1 else 0
            )
        }
    }

    @Test
    fun testBillColorKey() {
        val names = R.array.key_entry_bill_color_names
        val codes = resources.getStringArray(R.array.key_entry_bill_color_codes)
        // Same pairing as in the plumage test: a code that is not a BillColor constant name throws
        // here.
        val color0 = BillColor.valueOf(codes[0])
        val color1 = BillColor.valueOf(codes[1])

        testMultiSelectKey(names, R.string.key_entry_bill_color_title) { first, second ->
            if (first)
                assertTrue("The first bill color is set.", keyEntryPreferences.billColors.contains(color0))
            if (second)
                assertTrue("The second bill color is set.", keyEntryPreferences.billColors.contains(color1))
            // Same count rule as in the plumage test: 2, 1 or 0 entries.
            assertTrue(
                "No other bill color is set.",
                keyEntryPreferences.billColors.size == if (first && second) 2 else if (first xor second) 1 else 0
            )
        }
    }

    @Test
    fun testTotalLengthKey() {
        // Parallel arrays: names[i] is the text shown in the dialog for codes[i], so both must
        // have the same length and order.
        val codes = resources.getStringArray(R.array.key_entry_total_length_codes)
        val names = resources.getStringArray(R.array.key_entry_total_length_names)

        goToKeyActivityAndClearPreferences()
        onView(withText(R.string.key_entry_total_length_title)).perform(click())
        // Pressing the primary button without picking a name must keep NOT_SELECTED.
        UITestTool.clickPrimaryButton()
        assertEquals(
            "Total length is not selected",
            TotalLength.NOT_SELECTED,
            keyEntryPreferences.totalLength
        )

        // Every entry is picked in turn, and a click on a name alone stores it. The displayed-name
        // check is skipped for the entry whose code is NOT_SELECTED.
        codes.forEachIndexed { i, code ->
            onView(withText(R.string.key_entry_total_length_title)).perform(click())
            onView(withText(names[i])).perform(click())
            if (code != TotalLength.NOT_SELECTED.toString())
                onView(withText(names[i])).check(matches(isDisplayed()))
            // The stored enum is compared through toString, so each code must equal an enum
            // constant's name exactly.
            assertEquals("The selected total length is set", code, keyEntryPreferences.totalLength.toString())
        }
    }

    @Test
    fun testBillLengthKey() {
        val codes = resources.getStringArray(R.array.key_entry_bill_length_codes)
        val names = resources.getStringArray(R.array.key_entry_bill_length_names)

        goToKeyActivityAndClearPreferences()
        onView(withText(R.string.key_entry_bill_length_title)).perform(click())
        // As for total length, confirming without a choice must leave NOT_SELECTED.
        UITestTool.clickPrimaryButton()
        assertEquals(
            "Bill length is not selected",
            BillLength.NOT_SELECTED,
            keyEntryPreferences.billLength
        )

        // Same loop as the total length test, over the bill length codes and names.
        codes.forEachIndexed { i, code ->
            onView(withText(R.string.key_entry_bill_length_title)).perform(click())
            onView(withText(names[i])).perform(click())
            if (code != BillLength.NOT_SELECTED.toString())
                onView(withText(names[i])).check(matches(isDisplayed()))
            assertEquals("The selected bill length is set", code, keyEntryPreferences.billLength.toString())
        }
    }

    @Test
    fun testTailLengthKey() {
        val codes = resources.getStringArray(R.array.key_entry_tail_length_codes)
        val names = resources.getStringArray(R.array.key_entry_tail_length_names)

        goToKeyActivityAndClearPreferences()
        onView(withText(R.string.key_entry_tail_length_title)).perform(click())
        UITestTool.clickPrimaryButton()
        assertEquals(
            "Tail length is not selected",
            TailLength.NOT_SELECTED,
            keyEntryPreferences.tailLength
        )

        // Same loop again for tail length; each iteration reopens the dialog by its title, because
        // the previous click closed it.
        codes.forEachIndexed { i, code ->
            onView(withText(R.string.key_entry_tail_length_title)).perform(click())
            onView(withText(names[i])).perform(click())
            if (code != TailLength.NOT_SELECTED.toString())
                onView(withText(names[i])).check(matches(isDisplayed()))
            assertEquals("The selected tail length is set", code, keyEntryPreferences.tailLength.toString())
        }
    }

}
