/*
 * Opens each help screen from the main screen with an explicit intent and lets ActivityHost build
 * it. It checks the running activity's views, then finishes it so that the next screen starts from
 * the main screen again.
 */
package com.melritra.guide.birdlist.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.melritra.guide.birdlist.activity.HelpDetailActivity
import com.melritra.guide.birdlist.activity.HelpImageKeyEntryActivity
import com.melritra.guide.birdlist.activity.HelpKeyEntryActivity
import com.melritra.guide.birdlist.activity.HelpMainActivity
import com.melritra.guide.birdlist.activity.HelpSettingsDetailActivity
import com.melritra.guide.birdlist.activity.HelpSettingsMainActivity
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guidelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The six help screens: title in the toolbar, their text, and optional sections hidden when blank. */
@RunWith(RobolectricTestRunner::class)
class HelpActivitiesTest {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    @Test
    fun eachHelpShowsItsTitleAndText() {
        // Each triple holds the screen, its toolbar title and one string that must appear
        // somewhere in its views.
        val screens = listOf(
            Triple(HelpMainActivity::class.java, R.string.help_main_title, R.string.help_main_filter),
            Triple(HelpDetailActivity::class.java, R.string.help_detail_title, R.string.help_detail_image),
            Triple(HelpImageKeyEntryActivity::class.java, R.string.help_image_key_entry_title, R.string.help_image_key_entry_photo),
            Triple(HelpSettingsMainActivity::class.java, R.string.help_settings_title, R.string.help_settings_lang_wiki),
            Triple(HelpSettingsDetailActivity::class.java, R.string.help_settings_title, R.string.help_settings_xeno_loudness),
            Triple(HelpKeyEntryActivity::class.java, R.string.help_key_entry_title, R.string.help_key_entry_features))
        for ((screen, title, text) in screens) {
            // The component is in this app's package, so ActivityHost starts it instead of keeping
            // it in foreignIntents.
            host.activity.startActivity(Intent(host.activity, screen))
            host.follow()
            val help = host.activity
            assertEquals(screen, help.javaClass)
            assertEquals(help.getString(title), help.findViewById<Toolbar>(R.id.toolbar).title)
            val found = ArrayList<View>()
            // Finds views whose text contains the string, ignoring case, so the string may be part
            // of a longer text.
            help.window.decorView.findViewsWithText(found, help.getString(text), View.FIND_VIEWS_WITH_TEXT)
            assertTrue(help.getString(text), found.isNotEmpty())
            // Optional sections are shown exactly when they have text.
            for (id in listOf(R.id.key_header, R.id.key, R.id.max_age_header, R.id.max_age, R.id.image_header, R.id.image)) {
                // A screen without one of these views gets null here and is skipped.
                help.findViewById<TextView>(id)?.let {
                    assertEquals(if (it.text.isBlank()) View.GONE else View.VISIBLE, it.visibility)
                }
            }
            if (screen == HelpMainActivity::class.java) {
                // The navigation text is formatted with the number of list-mode codes; with four
                // codes, for example, help_main_navigation gets the argument 4.
                val modes = help.resources.getStringArray(R.array.usage_main_spinner_codes).size
                assertEquals(help.getString(R.string.help_main_navigation, modes),
                    help.findViewById<TextView>(R.id.navigation_text).text.toString())
            }
            // follow sees a finishing top above MainActivity, destroys it and resumes
            // MainActivity. Without this, each help screen would start on top of the previous one.
            help.finish()
            host.follow()
        }
    }
}
