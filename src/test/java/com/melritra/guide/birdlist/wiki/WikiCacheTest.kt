/*
 * Tests the main menu's Wikipedia cache jobs through MainActivity, with ArchivingShadowWebView
 * replacing the WebView's save step. For each entity the app loads the wiki URL into a WebView,
 * and the test fires onPageFinished through finishPage. The shadow writes the archive file at once
 * and posts the callback, and the main looper must be idled for the dialog to move on. The
 * shadow's static last field is the only handle on the WebView the app creates, so it is cleared
 * before each test and read after each load. Archive paths and URLs come from the app's own
 * helpers under the current wiki language.
 */
package com.melritra.guide.birdlist.wiki

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.Espresso.openActionBarOverflowOrOptionsMenu
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.GuideViewModel
import com.melritra.guidelib.common.tool.ParserTool
import com.melritra.guidelib.detail.helper.WikiCacheHelper
import com.melritra.guidelib.main.activity.MainActivityCallback
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.test.ui.common.UITestTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The main menu's Wikipedia cache jobs: download all and delete all. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ArchivingShadowWebView::class])
class WikiCacheTest {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    /**
     * Both getters read through the activity on every access, so a list swapped into the model is
     * seen by later calls.
     */
    private val main get() = host.activity as MainActivityCallback
    private val entities get() = main.model.entities

    @Before
    fun noWebView() {
        // The field is static and outlives a test, so it is cleared here; otherwise assertNull
        // checks could see a WebView from an earlier test.
        ArchivingShadowWebView.last = null
    }

    private fun archive(entity: Entity) =
        File(WikiCacheHelper.getFile(host.activity, main.guidePreferences.settings.wikiLang, entity))

    private fun url(entity: Entity) = ParserTool(main).getDetail(entity).getWiki(main.guidePreferences.settings.wikiLang)

    private fun toast(id: Int) = assertEquals(host.activity.getString(id), ShadowToast.getTextOfLatestToast())

    private fun downloadAll() = UITestTool.clickMenuItem(R.id.main_action_wiki_download, R.string.menu_action_wiki_download)

    /** The web view saves the page it has loaded, and the dialog goes on. */
    private fun finishPage() {
        WebHost.finishPage(ArchivingShadowWebView.last!!)
        // saveWebArchive posts its callback to the main looper, so without this idle the next page
        // would never load.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the main menu (the app prepares it then) and reads whether its delete item is enabled. */
    private fun deleteItemEnabled(): Boolean {
        openActionBarOverflowOrOptionsMenu(host.activity)
        val toolbar = host.activity.findViewById<Toolbar>(R.id.toolbar)
        // The overflow is hidden again so the next clickMenuItem starts from a closed menu.
        return toolbar.menu.findItem(R.id.main_action_wiki_delete).isEnabled.also { toolbar.hideOverflowMenu() }
    }

    @Test
    fun downloadAllSavesEveryPageInOrder() {
        // No archive exists yet, so delete starts disabled.
        assertFalse(deleteItemEnabled())
        downloadAll()
        val ratio = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.progress_ratio)
        entities.forEachIndexed { index, entity ->
            assertEquals(url(entity), shadowOf(ArchivingShadowWebView.last).lastLoadedUrl)
            // The ratio is read before the page finishes, so it shows the pages done so far: for
            // the first entity the string is formatted with 0, the list size and an empty third
            // argument.
            assertEquals(host.activity.getString(R.string.dialog_progress_ratio, index, entities.size, ""), ratio.text.toString())
            finishPage()
            assertTrue(archive(entity).exists())
        }
        // The completion toast follows the last entity's page.
        toast(R.string.main_dialog_wiki_download_completed)
        // Once archives exist, the delete item is enabled.
        assertTrue(deleteItemEnabled())
    }

    @Test
    fun downloadAllWarnsFirstAbove500Entities() {
        // The list holds 22 species: the model's cached list is swapped for 501 entries while testing.
        val field = GuideViewModel::class.java.getDeclaredField("entitiesField").apply { isAccessible = true }
        val listed = entities
        // Indexes wrap around the 22 real entities, so entry 22 is listed[0] and entry 23 is
        // listed[1].
        field.set(main.model, List(501) { listed[it % listed.size] })
        downloadAll()
        onView(withText(R.string.main_dialog_wiki_download_warning_title)).check(matches(isDisplayed()))
        // While the warning is up, no WebView has loaded anything.
        assertNull(ArchivingShadowWebView.last)
        UITestTool.clickPrimaryButton()
        // Confirming starts at the first entry, listed[0].
        assertEquals(url(listed[0]), shadowOf(ArchivingShadowWebView.last).lastLoadedUrl)
    }

    @Test
    fun downloadAllSkipsPagesSavedWithinADay() {
        // Every archive is written now, so each one is newer than a day.
        entities.forEach { archive(it).apply { parentFile!!.mkdirs() }.writeText("archive") }
        // This ages entity 2's archive by 2 * 24 * 3600 * 1000 = 172,800,000 ms, so it alone is
        // loaded again.
        archive(entities[2]).setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)
        downloadAll()
        assertEquals(url(entities[2]), shadowOf(ArchivingShadowWebView.last).lastLoadedUrl)
        finishPage()
        toast(R.string.main_dialog_wiki_download_completed)

        // In the second run every archive is fresh, so no WebView is created and the "nothing
        // loaded" toast shows.
        ArchivingShadowWebView.last = null
        downloadAll()
        assertNull(ArchivingShadowWebView.last)
        toast(R.string.main_dialog_wiki_download_completed_nothing_loaded)
    }

    @Test
    fun cancelOrLoadErrorStopsDownload() {
        downloadAll()
        finishPage()
        // The primary button cancels the running download after the first page.
        UITestTool.clickPrimaryButton()
        toast(R.string.main_dialog_wiki_download_cancelled)
        // The second page finishing after the cancel must not be saved.
        finishPage()
        assertFalse(archive(entities[1]).exists())

        // The network is marked online before the failure, and the toast then quotes ERROR with
        // ERROR_CODE in parentheses.
        WebHost.setOnline(host.activity, true)
        downloadAll()
        WebHost.failPage(ArchivingShadowWebView.last!!)
        assertEquals(host.activity.getString(R.string.main_dialog_wiki_download_load_error, "${WebHost.ERROR} (${WebHost.ERROR_CODE})"),
            ShadowToast.getTextOfLatestToast())
        // A finish that arrives after the load error still leaves entity 1 without an archive.
        finishPage()
        assertFalse(archive(entities[1]).exists())
    }

    @Test
    fun deleteAllRemovesTheWikiDirectory() {
        // A single archive is enough to enable the delete item.
        archive(entities[0]).apply { parentFile!!.mkdirs() }.writeText("archive")
        assertTrue(deleteItemEnabled())
        UITestTool.clickMenuItem(R.id.main_action_wiki_delete, R.string.menu_action_wiki_delete)
        UITestTool.clickPrimaryButton()
        // The whole wiki directory is removed, not only the archive files in it.
        assertFalse(File(WikiCacheHelper.getWikiDir(host.activity)).exists())
        toast(R.string.main_dialog_wiki_delete_all_completed)
        assertFalse(deleteItemEnabled())
    }
}
