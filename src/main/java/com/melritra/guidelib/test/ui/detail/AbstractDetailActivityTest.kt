/*
 * Espresso UI tests for the detail screen, which pages through the entity list that setUp loads
 * from testHelper. Each test opens the screen at an index through UITestTool. It then moves with
 * swipes on view_pager or clicks on the pager strip's next_page and prev_page views. After each
 * move, correctTextsAreDisplayed checks the header, subtitle and neighbour names against that
 * list. Positions passed to it index the list directly, so the tests expect the pager to show
 * entities in list order.
 */
package com.melritra.guidelib.test.ui.detail

import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.ViewInteraction
import androidx.test.espresso.action.GeneralLocation
import androidx.test.espresso.action.GeneralSwipeAction
import androidx.test.espresso.action.Press
import androidx.test.espresso.action.Swipe
import androidx.test.espresso.action.ViewActions
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.hasDescendant
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withText

import com.melritra.guidelib.R
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.test.common.AbstractGuideTest
import com.melritra.guidelib.test.ui.common.UITestTool

import org.hamcrest.core.AllOf.allOf
import org.junit.Before
import org.junit.Test
import org.xmlpull.v1.XmlPullParserException

abstract class AbstractDetailActivityTest : AbstractGuideTest() {

    /**
     * Must be set before any test runs, because the end tests compute their start index from its
     * size.
     */
    private lateinit var entities: List<Entity>

    // entities provided by the test helper
    @Before
    @Throws(XmlPullParserException::class)
    fun setUp() {
        entities = testHelper.getEntities()
    }

    @Test
    fun testHelp() {
        // The screen opens at entity 0 on the facts tab; choosing the help menu item must put the
        // help title into the toolbar.
        UITestTool.startDetailActivity(0, R.string.detail_tab_facts)
        UITestTool.clickMenuItem(R.id.detail_action_help, R.string.menu_action_help)
        onView(withId(R.id.toolbar))
            .check(matches(hasDescendant(withText(R.string.help_detail_title))))
    }

    @Test
    open fun oneHundredFactsFragments() {
        UITestTool.startDetailActivity(0, R.string.detail_tab_facts)
        // The range 0..99 is inclusive, so this makes 100 swipes and checks no text; the test
        // passes as long as no swipe throws.
        for (i in 0..99) {
            swipeNext()
        }
    }

    @Test
    open fun oneHundredWikiFragments() {
        UITestTool.startDetailActivity(0, R.string.detail_tab_wiki)
        for (i in 0..99) {
            swipeNext()
        }
    }

    @Test
    fun swipesAreHandledStart() {
        // Region selection is cleared through UITestTool before each test that checks texts by
        // list position.
        UITestTool.selectNoRegions(testHelper)
        UITestTool.startDetailActivity(0, R.string.detail_tab_facts)
        correctTextsAreDisplayed(0)

        swipeNext()
        correctTextsAreDisplayed(1)

        swipeNext()
        correctTextsAreDisplayed(2)

        swipePrev()
        correctTextsAreDisplayed(1)

        swipePrev()
        correctTextsAreDisplayed(0)

        // A third swipe back from position 0 must leave the first entity shown, since there is no
        // earlier page.
        swipePrev()
        correctTextsAreDisplayed(0)
    }

    @Test
    fun swipesAreHandledEnd() {
        UITestTool.selectNoRegions(testHelper)
        // Starting three from the end means two swipes reach the last index, for example size 10
        // gives start 7, then 9; the list needs at least three entities.
        UITestTool.startDetailActivity(entities.size-3, R.string.detail_tab_facts)
        swipeNext()
        swipeNext()
        correctTextsAreDisplayed(entities.size-1)

        swipePrev()
        correctTextsAreDisplayed(entities.size-2)

        swipeNext()
        correctTextsAreDisplayed(entities.size-1)

        // A swipe past the last entity must keep it shown.
        swipeNext()
        correctTextsAreDisplayed(entities.size-1)
    }

    @Test
    fun pagerStripClicksAreHandledStart() {
        UITestTool.selectNoRegions(testHelper)
        UITestTool.startDetailActivity(0, R.string.detail_tab_facts)
        correctTextsAreDisplayed(0)

        // Same sequence as swipesAreHandledStart, but driven by clicks on the strip's next and
        // previous views instead of swipes.
        clickNext()
        correctTextsAreDisplayed(1)

        clickNext()
        correctTextsAreDisplayed(2)

        clickPrev()
        correctTextsAreDisplayed(1)

        clickPrev()
        correctTextsAreDisplayed(0)

        clickPrev()
        correctTextsAreDisplayed(0)
    }

    @Test
    fun pagerStripClicksAreHandledEnd() {
        UITestTool.selectNoRegions(testHelper)
        // Mirrors swipesAreHandledEnd with strip clicks, including the extra click past the last
        // entity.
        UITestTool.startDetailActivity(entities.size-3, R.string.detail_tab_facts)

        clickNext()
        clickNext()
        correctTextsAreDisplayed(entities.size-1)

        clickPrev()
        correctTextsAreDisplayed(entities.size-2)

        clickNext()
        correctTextsAreDisplayed(entities.size-1)

        clickNext()
        correctTextsAreDisplayed(entities.size-1)
    }

    /**
     * A left swipe moves forward one page; the returned interaction is not used by any caller.
     */
    private fun swipeNext(): ViewInteraction {
        return onView(withId(R.id.view_pager)).perform(ViewActions.swipeLeft())
    }

    private fun clickNext() : ViewInteraction {
        return onView(withId(R.id.next_page)).perform(ViewActions.click())
    }

    private fun clickPrev() : ViewInteraction {
        return onView(withId(R.id.prev_page)).perform(ViewActions.click())
    }

    private fun swipePrev() {
        // A custom swipe is used instead of swipeRight: it starts at the left edge centre moved
        // inward by 0.2 of the view's width and ends at the right edge centre.
        val action = ViewActions.actionWithAssertions(
            GeneralSwipeAction(
                Swipe.FAST,
                GeneralLocation.translate(GeneralLocation.CENTER_LEFT, 0.2f, 0f),
                GeneralLocation.CENTER_RIGHT,
                Press.FINGER))

        onView(withId(R.id.view_pager)).perform(action)
    }

    private fun correctTextsAreDisplayed(position: Int) {
        // Languages are read on each call, so the expected names follow whatever settings are
        // current.
        val prefs: GuidePreferences = GuidePreferences.getInstance(targetContext.applicationContext)
        val mainLang = prefs.settings.mainNameLang
        val altLang = prefs.settings.altNameLang

        // Combining with isDisplayed picks the view on the visible page when other pages hold
        // views with the same id.
        onView(allOf(withId(R.id.detail_toolbar_header_text_view), isDisplayed()))
            .check(matches(withText(entities[position].getName(mainLang))))

        onView(allOf(withId(R.id.detail_toolbar_text_text_view), isDisplayed()))
            .check(matches(withText(entities[position].getName(altLang))))

        // now check prev and next text
        if (position > 0)
            // At position 0 there is no previous entity, so the previous-page text is not checked.
            onView(allOf(withId(R.id.detail_prev_page_text_view), isDisplayed()))
                .check(matches(withText(entities[position-1].getName(mainLang))))

        // At the last position there is no next entity, so the next-page text is skipped; for
        // example, with size 10 the check runs only for positions 0 to 8.
        if (position < entities.size-1)
            onView(allOf(withId(R.id.detail_next_page_text_view), isDisplayed()))
                .check(matches(withText(entities[position+1].getName(mainLang))))
    }
}
