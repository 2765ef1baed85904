/*
 * Drives MainActivity through ActivityHost without a library base test. It covers the grouped
 * start list and its counts, the EULA snackbar that times out and does not return, and the
 * alphabetical mode kept for a fresh activity start. It also covers search suggestions and submit,
 * and the list position across recreation. search does the shared setup: the suggestion popup
 * appears only once the window counts as visible and the filter thread has delivered results, so
 * it polls until then.
 */
package com.melritra.guide.birdlist.main

import android.widget.Spinner
import android.view.ViewRootImpl
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.Espresso.pressBack
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.action.ViewActions.pressImeActionButton
import androidx.test.espresso.action.ViewActions.swipeUp
import androidx.test.espresso.action.ViewActions.typeText
import androidx.test.espresso.assertion.ViewAssertions.doesNotExist
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.RootMatchers.isPlatformPopup
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withSpinnerText
import androidx.test.espresso.matcher.ViewMatchers.withText
import androidx.test.platform.app.InstrumentationRegistry
import com.melritra.guide.birdlist.R
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.preferences.SettingsPreferences
import com.melritra.guidelib.test.ui.common.RecyclerViewItemCountAssertion.Companion.withItemCount
import com.melritra.guidelib.test.ui.common.UITestTool
import java.util.concurrent.TimeUnit
import org.hamcrest.CoreMatchers.allOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The main screen's start, saved list mode, EULA and search, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    private val context get() = InstrumentationRegistry.getInstrumentation().targetContext

    @Test
    fun startShowsFamiliesCountsAndEulaOnce() {
        onView(withId(R.id.spinner)).check(matches(withSpinnerText(UITestTool.getItemText(ListMode.SYST_GROUP))))
        // The start mode is the grouped systematic list, which shows 7 rows, one being the
        // Ostriches group, while both counters report all 23 species.
        onView(withId(R.id.recycler_view)).check(withItemCount(7))
        onView(withText("Ostriches")).check(matches(isDisplayed()))
        onView(allOf(withId(R.id.main_num_eligible_entities_text_view), isDisplayed())).check(matches(withText("23")))
        onView(allOf(withId(R.id.main_num_all_entities_text_view), isDisplayed())).check(matches(withText("23")))
        // Built from the same format string and app name so the text matches exactly.
        val eula = context.getString(R.string.main_eula, context.getString(R.string.app_name))
        onView(withText(eula)).check(matches(isDisplayed()))

        // Its time passes; leaving for help and coming back starts the main screen again.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        onView(withText(eula)).check(doesNotExist())
        UITestTool.clickMenuItem(R.id.main_action_help, R.string.menu_action_help)
        pressBack()
        onView(withId(R.id.recycler_view)).check(withItemCount(7))
        onView(withText(eula)).check(doesNotExist())
    }

    @Test
    fun alphabeticalFollowsTheNameLanguageAndIsKeptForTheNextStart() {
        // commit writes synchronously, so the Latin name language is stored before the list mode
        // is switched and the next activity reads both.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(SettingsPreferences.LANG_MAIN_NAME_KEY, "la").commit()
        UITestTool.selectList(UITestTool.getItemText(ListMode.ALPHA))

        // A second MainActivity, built outside the host rule, stands in for the next start and
        // must show the list mode saved by the first.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Idling lets the list bind its rows before the first child's name is read.
        ShadowLooper.idleMainLooper()
        val activity = next.get()
        assertEquals(UITestTool.getItemText(ListMode.ALPHA), activity.findViewById<Spinner>(R.id.spinner).selectedItem)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(23, list.adapter!!.itemCount)
        assertEquals("Accipiter gentilis", list.getChildAt(0).findViewById<TextView>(R.id.main_name).text)
        // The rule does not manage this instance, so its lifecycle is ended here.
        next.pause().stop().destroy()
    }

    @Test
    fun choosingASuggestionOpensItsFamily() {
        search("jay")
        // Suggestions live in a popup window outside the activity's view hierarchy, so inRoot is
        // needed to reach them.
        onView(withText("Eurasian Jay")).inRoot(isPlatformPopup()).perform(click())
        onView(allOf(withId(R.id.main_name), withText("Eurasian Jay"))).check(matches(isDisplayed()))
    }

    @Test
    fun submittingScrollsTheListToTheFirstSuggestion() {
        UITestTool.selectList(UITestTool.getItemText(ListMode.SYST))
        search("jackdaw")
        onView(withText("Western Jackdaw")).inRoot(isPlatformPopup()).check(matches(isDisplayed()))
        // The IME action submits the query; the list must then scroll so the first suggestion, at
        // position 17 of the systematic list, is the first visible row.
        onView(withId(androidx.appcompat.R.id.search_src_text)).perform(pressImeActionButton())
        val list = host.activity.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(17, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        onView(allOf(withId(R.id.main_name), withText("Western Jackdaw"))).check(matches(isDisplayed()))
    }

    @Test
    fun aFlungListOpensWhereItStoppedWhenTheScreenTurns() {
        UITestTool.selectList(UITestTool.getItemText(ListMode.ALPHA))
        // A local function that looks up host.activity on each call, because recreate replaces the
        // activity and all its views.
        fun firstShown() = (host.activity.findViewById<RecyclerView>(R.id.recycler_view).layoutManager as LinearLayoutManager)
            .findFirstVisibleItemPosition()
        onView(withId(R.id.recycler_view)).perform(swipeUp())
        // Two seconds of idle time let the fling come to rest, so the position read next is where
        // it stopped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val stopped = firstShown()
        // Recreation stands in for turning the screen; the first visible row must be the same
        // afterwards.
        host.recreate()
        assertEquals(stopped, firstShown())
    }

    /** Opens the search view and types [query], waiting for the suggestions the filter thread finds. */
    private fun search(query: String) {
        // The window manager makes the app's window visible, Robolectric does not; the search
        // field shows its suggestions only in a visible window.
        (host.activity.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
        onView(withId(R.id.main_action_search)).perform(click())
        onView(withId(androidx.appcompat.R.id.search_src_text)).perform(typeText(query))
        val field = host.activity.findViewById<SearchView.SearchAutoComplete>(androidx.appcompat.R.id.search_src_text)
        // Polls up to 200 times: each try idles the main looper so posted results are delivered,
        // then sleeps 10 ms for the filter thread. That is about 2 s of sleep in all. The loop
        // ends silently if the popup never shows.
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (field.isPopupShowing) break
            Thread.sleep(10)
        }
    }
}
