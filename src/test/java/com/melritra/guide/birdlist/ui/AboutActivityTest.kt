/*
 * Checks the About screen that the main screen's menu opens. ActivityHost starts it, and the test
 * then reads its views and compares them with the strings, arrays and launcher icon they are built
 * from. The base class gets this app's guide data through the TestHelper returned by
 * createTestHelper.
 */
package com.melritra.guide.birdlist.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melritra.guide.birdlist.activity.AboutActivity
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.R
import com.melritra.guidelib.test.ui.about.AbstractAboutActivityTest
import com.melritra.guidelib.test.ui.common.UITestTool
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest : AbstractAboutActivityTest() {
    /**
     * As a rule, ActivityHost starts MainActivity and registers itself with Espresso before each
     * test, and it destroys its activities afterwards.
     */
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    override fun createTestHelper() = TestHelper(targetContext)

    @Test
    fun showsPackageContactAndSources() {
        UITestTool.clickMenuItem(R.id.main_action_about, R.string.menu_action_about)
        // The menu click only records the start in the shadow application. follow builds
        // AboutActivity, so host.activity is the About screen.
        host.follow()
        val about = host.activity
        assertEquals(AboutActivity::class.java, about.javaClass)
        fun text(id: Int) = about.findViewById<TextView>(id)
        // Label and version name from the package (the manifest's versionName).
        assertEquals(about.getString(R.string.about_version, about.getString(R.string.app_name), "2023.2.0"),
            text(R.id.version).text.toString())
        // Fully qualified because the imported R is the library's, while the icon is the app's
        // own.
        assertEquals(com.melritra.guide.birdlist.R.mipmap.ic_launcher,
            shadowOf(about.findViewById<ImageView>(R.id.launcher_image).drawable).createdFromResId)
        assertEquals(about.getString(R.string.about_contact), text(R.id.contact).text.toString())
        // Sections are hidden exactly when their text is empty (this app has no photographs or illustrations text).
        for ((string, ids) in mapOf(
            R.string.about_terms to listOf(R.id.terms_header, R.id.terms),
            R.string.about_photographs to listOf(R.id.photographs_header, R.id.photographs),
            R.string.about_illustrations to listOf(R.id.illustrations_header, R.id.illustrations),
            R.string.about_texts to listOf(R.id.texts_header, R.id.texts))) {
            // For example, an empty about_terms string must leave both terms_header and terms
            // GONE.
            ids.forEach { assertEquals(if (about.getString(string).isEmpty()) View.GONE else View.VISIBLE, text(it).visibility) }
        }
        assertEquals(View.GONE, text(R.id.photographs).visibility)
        val references = about.findViewById<LinearLayout>(R.id.references)
        val headers = about.resources.getStringArray(R.array.about_reference_headers)
        // There must be one child per header, in the order of the array.
        assertEquals(headers.toList(), (0 until references.childCount).map {
            references.getChildAt(it).findViewById<TextView>(R.id.header).text.toString() })
        val consulted = about.findViewById<LinearLayout>(R.id.consulted_texts)
        // The consulted texts are only counted, one child each.
        assertEquals(about.resources.getStringArray(R.array.about_consulted_texts).size, consulted.childCount)
    }
}
