/*
 * Tests the detail screen's recordings tab against the XenoCantoStandIn server, which is started
 * once for the class. Around each test, ListAdapter diffs run on the submitting thread.
 * awaitWorkers joins the app's new plain threads and idles the looper, so a submitted list is then
 * already in currentList. openDetail selects the systematic list and opens the detail at the
 * entity's index, which is also its page's position. Some tests read items from the page's
 * XenoListAdapter; others build a XenoViewModel directly and call getListItems to check sorting
 * and error messages without the UI.
 */
package com.melritra.guide.birdlist.xeno

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.fragment.GuideListMessage
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.preferences.SettingsPreferences
import com.melritra.guidelib.detail.activity.DetailActivityCallback
import com.melritra.guidelib.detail.fragment.xeno.adapter.XenoListAdapter
import com.melritra.guidelib.detail.fragment.xeno.viewmodel.XenoViewModel
import com.melritra.guidelib.main.activity.MainActivityCallback
import com.melritra.guidelib.test.ui.common.UITestTool
import com.melritra.guidelib.xeno.dialog.PlayDialogFragment
import com.melritra.guidelib.xeno.download.XenoDownloadHelper
import com.melritra.guidelib.xeno.model.Recording
import com.melritra.guidelib.xeno.model.RecordingDbHelper
import com.melritra.guidelib.xeno.read.XenoReadHelper.XenoSortOrder
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.xenocanto.standin.Catalogue
import org.xenocanto.standin.XenoCantoStandIn
import java.io.File

/** The detail screen's recordings tab against the xeno-canto stand-in: list, play, download, delete. */
@RunWith(RobolectricTestRunner::class)
class XenoTabTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = XenoCantoStandIn.start()
        @AfterClass @JvmStatic fun stopServer() = XenoCantoStandIn.stop()
    }

    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() = XenoHost.diffOnSubmittingThread(true)

    /**
     * The diff executor is a static library field, so it is restored after each test to keep it
     * from leaking into later tests in the same process.
     */
    @After
    fun tearDown() = XenoHost.diffOnSubmittingThread(false)

    /** Opens the detail of [latinName] (a free species) on [tab] and waits for its pages' reading; returns its index. */
    private fun openDetail(latinName: String, tab: Int = R.string.detail_tab_xeno): Int {
        UITestTool.selectList(UITestTool.getItemText(ListMode.SYST))
        // indexOfFirst gives -1 if no entity has that Latin name.
        val index = (host.activity as MainActivityCallback).model.entities.indexOfFirst { it.getName(Translated.Language.la) == latinName }
        // The tab reads its pages on plain worker threads; joining them leaves the lists in place
        // when openDetail returns.
        XenoHost.awaitWorkers { UITestTool.startDetailActivity(index, tab) }
        return index
    }

    private fun page(position: Int) = (host.activity as FragmentActivity).supportFragmentManager
        .findFragmentByTag("f$position")!!.requireView()

    private fun list(position: Int) = page(position).findViewById<RecyclerView>(R.id.recycler_view)

    private fun items(position: Int) = (list(position).adapter as XenoListAdapter).currentList

    /**
     * Ids are sorted so the checks ignore the display order.
     */
    private fun ids(position: Int) = items(position).map { (it as Recording).id }.sorted()

    private fun playDialog() = (host.activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<PlayDialogFragment>().single()

    private fun clickRow(position: Int, row: Int) {
        list(position).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        XenoHost.idle()
    }

    @Test
    fun listsRecordingsOfAltNamesWithoutExemptSubspecies() {
        val index = openDetail("Fringilla coelebs")
        // Exempt for Fringilla coelebs in the app's tables: spodiogenys, canariensis, palmae, ombriosa, moreletti.
        assertEquals((900501..900506).map(Int::toString), ids(index))
        // The next page, Fringilla canariensis, has recordings only under its alt names.
        assertEquals((900508..900511).map(Int::toString), ids(index + 1))
        // Row 0 shows the first item's id with an "XC" prefix.
        val row = list(index).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("XC" + (items(index)[0] as Recording).id, row.findViewById<TextView>(R.id.recording_id).text.toString())
        // The progress bar is hidden once the reading has finished.
        assertEquals(View.GONE, page(index).findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun listArrivesOnTheMainThread() {
        UITestTool.selectList(UITestTool.getItemText(ListMode.SYST))
        val index = (host.activity as MainActivityCallback).model.entities.indexOfFirst { it.getName(Translated.Language.la) == "Struthio camelus" }
        val threads = ArrayList<Thread>()
        XenoHost.awaitWorkers {
            // The list's reading waits for the recording database until the observer is in place.
            synchronized(RecordingDbHelper) {
                UITestTool.startDetailActivity(index, R.string.detail_tab_xeno)
                list(index).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { threads += Thread.currentThread() }
                })
            }
        }
        // Exactly one insertion is expected, and it must run on the main looper's thread.
        assertEquals(listOf(Looper.getMainLooper().thread), threads)
    }

    @Test
    fun sortsInTheOrderOfTheSettings() {
        // The facts tab is opened, and the view models below are built directly.
        openDetail("Struthio camelus", R.string.detail_tab_facts)
        val callback = host.activity as DetailActivityCallback
        // The NEAR order measures distance from this last position.
        callback.state.lastLatitude = -1.29 // Nairobi
        callback.state.lastLongitude = 36.82
        val expected = mapOf(
            XenoSortOrder.CALL to listOf(101, 103, 105, 104, 102), // "Call" by quality, then "Alarm call", then the rest
            XenoSortOrder.NEAR to listOf(102, 103, 104, 101, 105), // 105 has no position: (0, 0)
            XenoSortOrder.NEW to listOf(104, 101, 102, 103, 105),
            XenoSortOrder.SHORT to listOf(105, 104, 103, 101, 102),
            XenoSortOrder.SONG to listOf(102, 104, 101, 103, 105), // then by type and quality
            XenoSortOrder.SUBSPECIES to listOf(104, 101, 103, 102, 105) // none last
        )
        for ((order, ids) in expected) {
            // commit() writes synchronously, so the new view model reads the order just set.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SettingsPreferences.XENO_SORT_ORDER_KEY, order.name).commit()
            val items = XenoViewModel(callback, "Struthio camelus", emptyList(), emptyList()).getListItems()
            // The order's name is the assertion message, so a failure names the order; suffix 101
            // stands for id "900101".
            assertEquals(order.name, ids.map { "900$it" }, items.map { (it as Recording).id })
        }
    }

    @Test
    fun showsAMessageWhenTheServerCannotBeReached() {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The network is marked validated, so a failure counts as a server error rather than
        // missing internet.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, online)
        // With the server stopped, connections are refused. The finally block restarts it for the
        // class's other tests.
        XenoCantoStandIn.stop()
        try {
            val index = openDetail("Struthio camelus")
            val message = items(index).single() as GuideListMessage
            assertEquals(context.getString(R.string.detail_xeno_read_error), message.title)
            // The message text carries the connection failure's text.
            assertTrue(message.message!!.contains("Connection refused"))
            // Without a network, the missing-internet message instead.
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance())
            // A fresh view model reads again, now with an empty capability set.
            val offline = XenoViewModel(host.activity as DetailActivityCallback, "Struthio camelus", emptyList(), emptyList())
            assertEquals(context.getString(R.string.common_missing_internet_message), offline.getListItems().single().title)
        } finally {
            XenoCantoStandIn.start()
        }
    }

    @Test
    fun playsARecordingFromItsFileUrl() {
        val index = openDetail("Struthio camelus")
        val recording = items(index)[0] as Recording
        // The file URL is registered before the tap so the player can prepare it.
        val players = XenoHost.playable(recording.fileUrl!!)
        clickRow(index, 0)
        val player = players.single()
        assertEquals(DataSource.toDataSource(recording.fileUrl), player.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        // The progress bar counts whole seconds: 18,000 ms / 1000 = 18.
        assertEquals(XenoHost.DURATION_MS / 1000, playDialog().requireView().findViewById<ProgressBar>(R.id.progress_bar).max)
    }

    @Test
    fun downloadsFromThePlayDialogAndDeletesAfterTheSnackbar() {
        val index = openDetail("Struthio camelus")
        val recording = items(index)[0] as Recording
        val file = File(XenoDownloadHelper.getFile(context, recording))
        // Both sources are registered: the first play streams the URL, and the play after the
        // download uses the file.
        val players = XenoHost.playable(recording.fileUrl!!, file.path)
        clickRow(index, 0)
        // The play dialog's secondary button downloads the recording, and awaitWorkers joins the
        // download thread.
        XenoHost.awaitWorkers { playDialog().requireView().findViewById<View>(R.id.secondary).performClick() }
        assertEquals(context.getString(R.string.xeno_download_result_success), ShadowToast.getTextOfLatestToast())
        // The stored bytes equal the catalogue's audio for that id.
        assertTrue(Catalogue.audio(Catalogue.byId(recording.id)).contentEquals(file.readBytes()))
        assertTrue(RecordingDbHelper.getInstance(context).exists(recording.id))
        assertTrue((items(index)[0] as Recording).isDownloaded)
        // The row's image shows once the recording is downloaded.
        assertEquals(View.VISIBLE, list(index).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image).visibility)

        clickRow(index, 0)
        // players.last() is the player created for this second play.
        assertEquals(DataSource.toDataSource(file.path), players.last().dataSource)
        // The secondary button now deletes, but only after the snackbar, so the file stays for a
        // short idle.
        playDialog().requireView().findViewById<View>(R.id.secondary).performClick()
        XenoHost.idle()
        assertTrue(file.exists())
        // 10 s of looper time outlasts the snackbar; after it, the file, the database row and the
        // isDownloaded flag are gone.
        XenoHost.idle(10_000)
        assertFalse(file.exists())
        assertFalse(RecordingDbHelper.getInstance(context).exists(recording.id))
        assertFalse((items(index)[0] as Recording).isDownloaded)
    }
}
