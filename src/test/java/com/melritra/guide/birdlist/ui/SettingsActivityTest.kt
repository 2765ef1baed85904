/*
 * Each test starts with the settings screen above the main screen, as the first pressBack and the
 * recreate test rely on, and moves between screens with Espresso and ActivityHost. The tests cover
 * several behaviours: the name-language choices that reorder and relabel the main list, and the
 * Wikipedia language the detail page loads. They also cover the detail screen's settings and help
 * menus, keeping one settings list across recreation, and the location permission that the
 * nearest-first recording order asks for.
 */
package com.melritra.guide.birdlist.ui

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.Espresso.pressBack
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.action.ViewActions.scrollTo
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.hasChildCount
import androidx.test.espresso.matcher.ViewMatchers.hasDescendant
import androidx.test.espresso.matcher.ViewMatchers.isChecked
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.melritra.guide.birdlist.activity.HelpSettingsDetailActivity
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.activity.SettingsDetailActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.model.Translated.Language
import com.melritra.guidelib.settings.fragment.SettingsFragment
import com.melritra.guidelib.test.ui.common.UITestTool
import com.melritra.guidelib.test.ui.settings.AbstractSettingsActivityTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.text.Collator

/**
 * Robolectric's default screen (320x470 dp) with its 1-pixel-per-character text cannot show the
 * whole settings list; these tests use a phone's screen and real text measures.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class SettingsActivityTest : AbstractSettingsActivityTest() {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    override fun createTestHelper() = TestHelper(targetContext)

    /**
     * Looks the code up in the codes array and returns the name at the same index. A code that is
     * not there gives index -1, and the array access throws.
     */
    private fun name(names: Int, codes: Int, code: String) =
        resources.getStringArray(names)[resources.getStringArray(codes).indexOf(code)]

    /**
     * Clicking the title opens the preference's dialog; scrollTo brings an entry below the visible
     * part into view before it is clicked.
     */
    private fun choose(title: Int, entry: String) {
        onView(withText(title)).perform(click())
        onView(withText(entry)).perform(scrollTo(), click())
    }

    @Test
    fun nameLanguagesChangeTheMainList() {
        // Goes back to the main screen to switch it to the alphabetical list, then reopens the
        // settings.
        pressBack()
        UITestTool.selectList(UITestTool.getItemText(ListMode.ALPHA))
        UITestTool.clickMenuItem(R.id.main_action_settings, R.string.menu_action_settings)
        // The dialog: the preference's title, all its entries, the current one checked.
        onView(withText(R.string.settings_lang_main_name_title)).perform(click())
        onView(withId(R.id.title)).check(matches(withText(R.string.settings_lang_main_name_title)))
        // One row for each language name.
        onView(withId(R.id.scroll_content)).check(matches(hasChildCount(
            resources.getStringArray(R.array.settings_lang_name_names).size)))
        // English starts checked; Latin is then picked as the main name and German as the second
        // name.
        onView(withText(name(R.array.settings_lang_name_names, R.array.settings_lang_name_codes, "en")))
            .check(matches(isChecked()))
        onView(withText(name(R.array.settings_lang_name_names, R.array.settings_lang_name_codes, "la")))
            .perform(scrollTo(), click())
        choose(R.string.settings_lang_alt_name_title,
            name(R.array.settings_lang_name_names, R.array.settings_lang_name_codes, "de"))
        pressBack()
        // The main list shows Latin names in Latin alphabetical order, with the German second name.
        val collator = Collator.getInstance()
        // The expected order comes from the model's entities, sorted by their Latin names with the
        // default-locale collator.
        val expected = (host.activity as GuideActivityCallback).model.entities
            .sortedWith { a, b -> collator.compare(a.getName(Language.la), b.getName(Language.la)) }
        val list = host.activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Only the first three rows are compared; rows that are not laid out have no view holder,
        // and the !! would fail.
        for (i in 0..2) {
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            assertEquals(expected[i].getName(Language.la), row.findViewById<TextView>(R.id.main_name).text)
            assertEquals(expected[i].getName(Language.de), row.findViewById<TextView>(R.id.alt_name).text)
        }
        // Leaves the settings screen on top, as the test began.
        UITestTool.clickMenuItem(R.id.main_action_settings, R.string.menu_action_settings)
    }

    @Test
    fun wikiLanguageAndTheDetailMenusSettings() {
        choose(R.string.settings_lang_wiki_title,
            name(R.array.settings_lang_wiki_names, R.array.settings_lang_wiki_codes, "nl"))
        pressBack()
        UITestTool.startDetailActivity(0, R.string.detail_tab_wiki)
        // The page fragment tagged f0 holds the WebView whose last loaded URL the shadow records.
        val page = (host.activity as FragmentActivity).supportFragmentManager.findFragmentByTag("f0")!!
        assertEquals("https://nl.m.wikipedia.org/wiki/Struisvogel",
            shadowOf(page.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        UITestTool.clickMenuItem(R.id.detail_action_settings, R.string.menu_action_settings)
        // The menu click only records the start; follow builds SettingsDetailActivity on top.
        host.follow()
        assertEquals(SettingsDetailActivity::class.java, host.activity.javaClass)
        UITestTool.clickMenuItem(R.id.settings_action_help, R.string.menu_action_help)
        host.follow()
        assertEquals(HelpSettingsDetailActivity::class.java, host.activity.javaClass)
        onView(withId(R.id.toolbar)).check(matches(hasDescendant(withText(R.string.help_settings_title))))
        pressBack()
    }

    @Test
    fun turningTheScreenKeepsOneSettingsList() {
        // Recreating builds the activity from its saved state, where the fragment manager already
        // restores the fragment. Adding another one on each creation would make the count 2.
        host.recreate()
        assertEquals(1, (host.activity as FragmentActivity).supportFragmentManager.fragments.count { it is SettingsFragment })
    }

    @Test
    fun nearestFirstAsksForTheLocationPermission() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        val names = resources.getStringArray(R.array.settings_xeno_sort_order_names)
        val near = name(R.array.settings_xeno_sort_order_names, R.array.settings_xeno_sort_order_codes, "NEAR")
        choose(R.string.settings_xeno_sort_order_title, near)
        // Robolectric shows no permission dialog. The shadow keeps the last request, and the test
        // answers it through onRequestPermissionsResult.
        val request = shadowOf(host.activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions)
        // The user denies: the toast shows, and the main screen's start does not ask again.
        shadowOf(application).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(targetContext.getString(R.string.location_permission_denied), ShadowToast.getTextOfLatestToast())
        pressBack()
        // After returning to the main screen, its activity has made no permission request.
        assertNull(shadowOf(host.activity).lastRequestedPermission)
        // Choosing it again asks again; the user grants, and no toast follows.
        UITestTool.clickMenuItem(R.id.main_action_settings, R.string.menu_action_settings)
        // Choosing the first order and then nearest again makes a new change to nearest, which
        // asks once more.
        choose(R.string.settings_xeno_sort_order_title, names[0])
        choose(R.string.settings_xeno_sort_order_title, near)
        val again = shadowOf(host.activity).lastRequestedPermission
        // Granted in the shadow application first, so a later permission check sees it.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        host.activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The one toast counted is the earlier denial; the grant adds none.
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
