/*
 * Drives the settings screen with Espresso and checks that each choice made in the UI is written
 * to SettingsPreferences. Before every test it opens settings from the main menu and sets the
 * main-name, alt-name and wiki languages to English. After every test it sets main and wiki back
 * to English and the alt name to Latin. The tests call shared helpers that read the stored value
 * through a lambda right after each click, so what the UI did is compared directly with what was
 * saved.
 */
package com.melritra.guidelib.test.ui.settings

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.Espresso.pressBack
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.action.ViewActions.scrollTo
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.hasDescendant
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.melritra.guidelib.R
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.common.preferences.SettingsPreferences
import com.melritra.guidelib.test.common.AbstractGuideTest
import com.melritra.guidelib.test.ui.common.UITestTool
import com.melritra.guidelib.xeno.read.XenoReadHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

abstract class AbstractSettingsActivityTest : AbstractGuideTest() {

    companion object {
        private val DEFAULT_LANGUAGE = Translated.Language.en
    }

    private lateinit var settingsPreferences: SettingsPreferences

    /**
     * Visible labels are resolved once at construction, because Espresso finds list options by
     * their displayed text, not by their codes.
     */
    private val latinLanguageName: String
    private val defaultLanguageName: String
    private val defaultWikiLanguageName: String

    /**
     * Finds the code's position in the codes array and returns the name at the same index, so both
     * arrays must be parallel; a code missing from the array gives index -1 and the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private fun getNameByCode(@ArrayRes namesArrayId: Int, @ArrayRes codesArrayId: Int,
                              code: String): String {
        return resources.getStringArray(namesArrayId)[
                resources.getStringArray(codesArrayId).indexOf(code)]
    }

    init {
        defaultLanguageName = getNameByCode(R.array.settings_lang_name_names,
                R.array.settings_lang_name_codes, DEFAULT_LANGUAGE.toString())
        defaultWikiLanguageName = getNameByCode(R.array.settings_lang_wiki_names,
                R.array.settings_lang_wiki_codes, DEFAULT_LANGUAGE.toString())
        latinLanguageName = getNameByCode(R.array.settings_lang_name_names,
                R.array.settings_lang_name_codes, Translated.Language.la.toString())
    }

    /**
     * Each of the three steps opens a dialog by its title, picks the option, and asserts the
     * stored value. scrollTo lets an option be reached when it lies outside the visible part of
     * the list.
     */
    private fun setDefaultLangNames(altLang: Translated.Language, altLangName: String) {
        onView(withText(R.string.settings_lang_main_name_title)).perform(click())
        onView(withText(defaultLanguageName)).perform(scrollTo(), click())
        assertEquals("Main name language preference is set.", DEFAULT_LANGUAGE,
                settingsPreferences.mainNameLang)
        onView(withText(R.string.settings_lang_alt_name_title)).perform(click())
        onView(withText(altLangName)).perform(scrollTo(), click())
        assertEquals("Alt name language preference is set.", altLang,
                settingsPreferences.altNameLang)
        onView(withText(R.string.settings_lang_wiki_title)).perform(click())
        onView(withText(defaultWikiLanguageName)).perform(scrollTo(), click())
        assertEquals("Wiki language preference is set.", DEFAULT_LANGUAGE,
                settingsPreferences.wikiLang)
    }

    @Before
    fun before() {
        // The settings object is fetched before any click, so every helper can read stored values
        // as soon as a UI action ends.
        settingsPreferences = GuidePreferences.getInstance(targetContext.applicationContext).settings
        // Settings must be open before the languages can be picked, so this call has to come
        // first.
        UITestTool.clickMenuItem(R.id.main_action_settings, R.string.menu_action_settings)
        setDefaultLangNames(DEFAULT_LANGUAGE, defaultLanguageName)
    }

    @After
    fun after() {
        // Leaves main and wiki at English but sets the alt name to Latin, not English.
        setDefaultLangNames(Translated.Language.la, latinLanguageName)
    }

    private fun testLangSetting(@ArrayRes codesArrayRes: Int,
                                @ArrayRes namesArrayRes: Int,
                                @StringRes settingTitleRes: Int,
                                languageSupplier: () -> Translated.Language) {
        val codes = resources.getStringArray(codesArrayRes)
        val names = resources.getStringArray(namesArrayRes)
        onView(withText(settingTitleRes)).perform(click())
        // Opening the dialog and pressing its primary button must leave the value at English, the
        // value before() set.
        UITestTool.clickPrimaryButton()
        assertEquals("Language preference has not changed.",
                DEFAULT_LANGUAGE, languageSupplier())
        fun checkLanguageOption(code: String, name: String) {
            onView(withText(settingTitleRes)).perform(click())
            onView(withText(name)).perform(scrollTo(), click())
            // The label is checked for visibility only when the chosen option is not English.
            if (Translated.Language.valueOf(code) != DEFAULT_LANGUAGE) {
                onView(withText(name)).check(matches(isDisplayed()))
            }
            assertEquals("Language preference is set.",
                    Translated.Language.valueOf(code), languageSupplier())
        }
        // Checks the first, second and last options.
        checkLanguageOption(codes[0], names[0])
        // With a two-entry array the last option is the second, so it is checked twice; a
        // one-entry array makes codes[1] throw.
        checkLanguageOption(codes[1], names[1])
        checkLanguageOption(codes[codes.size - 1], names[codes.size - 1])
    }

    /**
     * The first click must flip the stored boolean and the second must restore it, so the
     * preference ends as it began, e.g. false, then true, then false.
     */
    private fun testSwitchPreference(@StringRes titleRes: Int, getPrefValue: () -> Boolean) {
        val defaultSetting = getPrefValue()
        onView(withText(titleRes)).perform(click())
        assertEquals("Switch preference has changed.", !defaultSetting, getPrefValue())
        onView(withText(titleRes)).perform(click())
        assertEquals("Switch preference is back to the original value.", defaultSetting,
                getPrefValue())
    }

    @Test
    fun testHelp() {
        UITestTool.clickMenuItem(R.id.settings_action_help, R.string.menu_action_help)
        // Help counts as shown when the toolbar contains the help title; pressBack then returns to
        // settings for after().
        onView(withId(R.id.toolbar)).check(matches(hasDescendant(
                withText(R.string.help_settings_title))))
        pressBack()
    }

    @Test
    fun testLangMainName() {
        // Main and alt name share the same codes and names arrays; only the title and the
        // preference read differ.
        testLangSetting(R.array.settings_lang_name_codes, R.array.settings_lang_name_names,
                R.string.settings_lang_main_name_title) { settingsPreferences.mainNameLang }
    }

    @Test
    fun testLangAltName() {
        testLangSetting(R.array.settings_lang_name_codes, R.array.settings_lang_name_names,
                R.string.settings_lang_alt_name_title) { settingsPreferences.altNameLang }
    }

    @Test
    fun testLangWiki() {
        // The wiki setting uses its own arrays, so its options can differ from the name-language
        // list.
        testLangSetting(R.array.settings_lang_wiki_codes, R.array.settings_lang_wiki_names,
                R.string.settings_lang_wiki_title) { settingsPreferences.wikiLang }
    }

    @Test
    fun testXenoLoudness() {
        testSwitchPreference(R.string.settings_xeno_loudness_title) {
            settingsPreferences.xenoLoudness
        }
    }

    @Test
    fun testXenoSortOrder() {
        val codes = resources.getStringArray(R.array.settings_xeno_sort_order_codes)
        val names = resources.getStringArray(R.array.settings_xeno_sort_order_names)
        val sortOrder = settingsPreferences.xenoSortOrder
        onView(withText(R.string.settings_xeno_sort_order_title)).perform(click())
        UITestTool.clickPrimaryButton()
        // As with the languages, pressing the primary button without a choice must keep the sort
        // order read before the dialog opened.
        assertEquals("Xeno sort order preference has not changed.",
                sortOrder, settingsPreferences.xenoSortOrder)
        codes.withIndex().forEach {
            // Each code must be an exact XenoSortOrder constant name, or valueOf throws
            // IllegalArgumentException.
            val order = XenoReadHelper.XenoSortOrder.valueOf(it.value)
            // NEAR is skipped, so every other order in the array is picked and checked. Unlike the
            // language options, these are clicked without scrollTo.
            if (order != XenoReadHelper.XenoSortOrder.NEAR) {
                onView(withText(R.string.settings_xeno_sort_order_title)).perform(click())
                onView(withText(names[it.index])).perform(click())
                onView(withText(names[it.index])).check(matches(isDisplayed()))
                assertEquals("Xeno sort order preference is set.",
                        order, settingsPreferences.xenoSortOrder)
            }
        }
    }

    @Test
    fun testXenoLoopRecording() {
        // Uses the same toggle-and-restore check as the loudness switch.
        testSwitchPreference(R.string.settings_xeno_loop_recording_title) {
            settingsPreferences.xenoLoopRecording
        }
    }

}
