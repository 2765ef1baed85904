/*
 * Tests the detail screen's wiki tab, opened at entity 0 through UITestTool. Each pager page is
 * found by the fragment tag "f" plus its position, and each page holds a WebView. The plain
 * ShadowWebView records that WebView's last loaded URL, which shows whether the app chose the web
 * link or a cached archive. WebHost then fires the page callbacks and sets the network state, and
 * the test checks the message layout, the progress bar and the tab's icon.
 */
package com.melritra.guide.birdlist.wiki

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.R
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.detail.activity.DetailActivityCallback
import com.melritra.guidelib.detail.helper.WikiCacheHelper
import com.melritra.guidelib.test.ui.common.UITestTool
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The detail screen's wiki tab, opened on the first species of the systematic list (free). */
@RunWith(RobolectricTestRunner::class)
class WikiTabTest {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * requireView throws if the page's fragment has no view yet.
     */
    private fun page(position: Int): View = (host.activity as FragmentActivity).supportFragmentManager
        .findFragmentByTag("f$position")!!.requireView()

    private fun webView(position: Int) = page(position).findViewById<WebView>(R.id.web_view)

    /**
     * The icon sits in the custom view of tab 1, the wiki tab.
     */
    private fun wikiTabIcon() = host.activity.findViewById<TabLayout>(R.id.tab_layout)
        .getTabAt(1)!!.customView!!.findViewById<View>(R.id.icon)

    @Test
    fun loadsPageUrlAndShowsErrors() {
        UITestTool.startDetailActivity(0, R.string.detail_tab_wiki)
        // The URL from the detail XML; the second species has no detail XML: ParserTool's link.
        assertEquals("https://en.m.wikipedia.org/wiki/Common_ostrich", shadowOf(webView(0)).lastLoadedUrl)
        val name = (host.activity as DetailActivityCallback).model.entities[1].getName(Translated.Language.en)
        // The expected link replaces spaces with underscores, lowercases the name and capitalises
        // its first letter, so "Great Spotted Woodpecker" becomes "Great_spotted_woodpecker".
        assertEquals("https://en.m.wikipedia.org/wiki/" + name.replace(" ", "_").lowercase().replaceFirstChar { it.uppercase() },
            shadowOf(webView(1)).lastLoadedUrl)
        // With no cached archive, the tab icon stays hidden.
        assertEquals(View.GONE, wikiTabIcon().visibility)

        // Offline, a failed page shows the missing-internet message.
        WebHost.setOnline(context, false)
        WebHost.failPage(webView(0))
        assertEquals(context.getString(R.string.common_missing_internet_message), page(0).findViewById<TextView>(R.id.message).text.toString())
        WebHost.setOnline(context, true)
        WebHost.failPage(webView(1))
        // Online, the page shows the error description and code. The later finish does not clear
        // it, as the loop below checks.
        WebHost.finishPage(webView(1))
        assertEquals("${WebHost.ERROR} (${WebHost.ERROR_CODE})", page(1).findViewById<TextView>(R.id.message).text.toString())
        for (position in 0..1) {
            assertEquals(View.VISIBLE, page(position).findViewById<View>(R.id.message_layout).visibility)
            assertEquals(View.GONE, webView(position).visibility)
        }
    }

    @Test
    fun loadsCachedArchiveWithTabIcon() {
        val language = GuidePreferences.getInstance(context).settings.wikiLang
        // The archive is written at the path the app looks up for entity 0 under the current wiki
        // language, before the detail opens.
        val file = File(WikiCacheHelper.getFile(context, language, TestHelper(context).getEntities()[0]))
        file.parentFile!!.mkdirs()
        file.writeText("archive")
        UITestTool.startDetailActivity(0, R.string.detail_tab_wiki)
        assertEquals("file://$file", shadowOf(webView(0)).lastLoadedUrl)
        assertEquals(View.VISIBLE, wikiTabIcon().visibility)
        WebHost.finishPage(webView(0))
        assertEquals(View.VISIBLE, webView(0).visibility)
        assertEquals(View.GONE, page(0).findViewById<View>(R.id.progress_bar).visibility)
    }
}
