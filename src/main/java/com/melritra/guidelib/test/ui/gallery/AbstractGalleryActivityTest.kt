/*
 * Espresso tests for the image gallery reached from the detail screen. Each test calls
 * startDetailAndSwipeToEntity, which opens the detail screen at entity 0 and swipes to the first
 * entity with both a photograph and a painting. The test then clicks image_card views picked by
 * matchNth. testImageTextDisplayed checks the origin, date and info texts against the Image data
 * from testHelper for the current locale. matchNth keeps a running count inside each matcher, so
 * every onView call builds a new one.
 */
package com.melritra.guidelib.test.ui.gallery

import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.Espresso.pressBack
import androidx.test.espresso.UiController
import androidx.test.espresso.ViewAction
import androidx.test.espresso.action.ViewActions
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withId
import androidx.test.espresso.matcher.ViewMatchers.withSubstring
import androidx.test.platform.app.InstrumentationRegistry

import com.melritra.guidelib.R
import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.test.common.AbstractGuideTest
import com.melritra.guidelib.test.ui.common.UITestTool

import org.hamcrest.BaseMatcher
import org.hamcrest.Description
import org.hamcrest.Matcher
import org.hamcrest.Matchers.anyOf
import org.hamcrest.core.AllOf.allOf
import org.junit.Before
import org.junit.Test
import org.xmlpull.v1.XmlPullParserException

abstract class AbstractGalleryActivityTest : AbstractGuideTest() {
    // entities provided by the test helper
    private lateinit var entities: List<Entity>

    @Before
    @Throws(XmlPullParserException::class)
    fun setUp() {
        entities = testHelper.getEntities()
    }

    /**
     * Returns a matcher that accepts only the (n+1)th view the wrapped matcher accepts, so n is
     * zero-based. With n = 1, the first accepted view raises the count to 1 (false) and the second
     * to 2 (true). The count is never reset, so an instance cannot be reused.
     */
    private fun <T> matchNth(matcher: Matcher<T>, n: Int): Matcher<T> {
        return object : BaseMatcher<T>() {
            var matchCount: Int = 0
            override fun describeTo(description: Description) {
                description.appendText("returns item at occurrence count")
            }

            override fun matches(item: Any): Boolean {
                if (matcher.matches(item))
                    // The count rises only for views the wrapped matcher accepts; other views
                    // return false and leave it unchanged.
                    return (++matchCount) == n + 1
                return false
            }
        }
    }

    // Requires an entity with at least one photograph and one painting.
    @Test
    fun clickFiveTimes() {
        // The returned index is ignored; if no entity qualifies, it is -1 and no swipe happens, so
        // the clicks land on entity 0's cards.
        startDetailAndSwipeToEntity()

        for (i in 0..4) {
            // A new matchNth is built on each pass because the previous matcher's count has
            // already passed 0.
            onView(matchNth(withId(R.id.image_card), 0)).perform(ViewActions.click())
            pressBack()
        }
    }

    // Requires an entity with at least one photograph and one painting.
    @Test
    @Throws(InterruptedException::class)
    fun clickSecondImage() {
        val entityIndex = startDetailAndSwipeToEntity()

        // scroll to the second image card, then click it
        onView(matchNth(withId(R.id.image_card), 1))
            .perform(ExtendedScrollTo())
        // A fresh matcher is needed here, because the one used for scrolling has already counted
        // past index 1.
        onView(matchNth(withId(R.id.image_card), 1))
            .perform(ViewActions.click())
        UITestTool.waitForAnimations()
        // This expects the second card to show index 1 of getAllImages, so card order must follow
        // that list.
        testImageTextDisplayed(testHelper.getDetail(entities[entityIndex]).getAllImages().get(1))

        pressBack()
    }

    // Requires an entity with at least one photograph and one painting.
    @Test
    @Throws(InterruptedException::class)
    fun testTexts() {
        val entityIndex = startDetailAndSwipeToEntity()

        // click the first image card
        onView(matchNth(withId(R.id.image_card), 0)).perform(ViewActions.click())
        val images = testHelper.getDetail(entities[entityIndex]).getAllImages()
        // A left swipe happens between images but not after the last one, so 3 images give 3 text
        // checks and 2 swipes.
        for (i in images.indices) {
            // Each check waits for animations so that the texts of the newly shown image are on
            // screen.
            UITestTool.waitForAnimations()
            testImageTextDisplayed(images[i])
            if (i < images.size - 1)
                onView(withId(R.id.view_pager)).perform(ViewActions.swipeLeft())
        }

        pressBack()
    }

    // find the first entity with both a photograph and a painting,
    // then swipe to this entity
    // return its index or -1 if not found
    private fun startDetailAndSwipeToEntity(): Int {
        UITestTool.startDetailActivity(0, R.string.detail_tab_facts)
        for (i in entities.indices) {
            val d = testHelper.getDetail(entities[i])
            if (d.getImages(Image.ImageType.photograph).size >= 1
                    && d.getImages(Image.ImageType.painting).size >= 1) {
                // This makes i swipes from position 0; for example, a match at i = 3 takes 3
                // swipes.
                for (j in 0 until i) {
                    onView(withId(R.id.view_pager)).perform(ViewActions.swipeLeft())
                }
                return i
            }
        }
        return -1
    }

    // check the texts shown for an image
    private fun testImageTextDisplayed(image: Image) {
        // get appropriate text depending on locale of this device
        var locale = InstrumentationRegistry.getInstrumentation().targetContext.resources.configuration.locales.get(0)
        // English is the default; only a Swedish device language switches to sv.
        var lang = Translated.Language.en
        if (listOf("sv", "sv_SE").contains(locale.language))
            lang = Translated.Language.sv

        var origin = image.getOrigin(lang)

        // Origin and date are both checked as substrings of the same origin_date view, so it can
        // hold both; an empty origin skips its check.
        if (origin.isNotEmpty()) {
            onView(allOf(withId(R.id.origin_date), isDisplayed()))
                .check(matches(withSubstring(origin)))
        }

        // A null or empty formatted date skips the date check.
        var date = GuideUtils.formatXmlDate(image.date)
        if (!date.isNullOrEmpty()) {
            onView(allOf(withId(R.id.origin_date), isDisplayed()))
                .check(matches(withSubstring(date)))
        }

        // A missing info object gives null, and that skips the check, as an empty text does.
        var info = image.info?.getText(lang)
        if (!info.isNullOrEmpty()) {
            onView(allOf(withId(R.id.info), isDisplayed()))
                .check(matches(withSubstring(info)))
        }
    }

    // Wraps the given action and also accepts visible views inside a NestedScrollView
    class ExtendedScrollTo constructor(
        private val original: ViewAction = ViewActions.scrollTo(),
    ) : ViewAction {
        /**
         * A view passes if it is visible and inside a NestedScrollView, or if it meets the wrapped
         * action's own constraints.
         */
        override fun getConstraints(): Matcher<View> {
            return anyOf(
                allOf(
                    ViewMatchers.withEffectiveVisibility(ViewMatchers.Visibility.VISIBLE),
                    ViewMatchers.isDescendantOfA(ViewMatchers.isAssignableFrom(NestedScrollView::class.java))
                ),
                original.constraints
            )
        }

        override fun getDescription(): String {
            // The description and the action itself come from the wrapped action; only the
            // constraint check is widened.
            return original.description
        }

        override fun perform(uiController: UiController?, view: View?) {
            original.perform(uiController, view)
        }
    }
}
