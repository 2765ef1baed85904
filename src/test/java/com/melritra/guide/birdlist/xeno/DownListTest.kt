/*
 * Tests the main screen's downloaded-recordings modes and the menu's delete-all. The tests run
 * against the XenoCantoStandIn server, which is started once for the class. store reads recordings
 * with XenoReadHelper and downloads them with XenoDownloadHelper, which fills both the files under
 * xenoDir and the RecordingDbHelper database. show switches the list mode, and rows reads each
 * row's main text after scrolling it into view. XenoHost.idle follows each UI action so that
 * posted work runs and the RecyclerView lays out its changes.
 */
package com.melritra.guide.birdlist.xeno

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.main.activity.MainActivityCallback
import com.melritra.guidelib.test.ui.common.UITestTool
import com.melritra.guidelib.xeno.dialog.PlayDialogFragment
import com.melritra.guidelib.xeno.download.XenoDownloadCallback
import com.melritra.guidelib.xeno.download.XenoDownloadHelper
import com.melritra.guidelib.xeno.download.XenoDownloadResult
import com.melritra.guidelib.xeno.model.Recording
import com.melritra.guidelib.xeno.model.RecordingDbHelper
import com.melritra.guidelib.xeno.read.XenoReadHelper
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.xenocanto.standin.XenoCantoStandIn
import java.io.File

/** The main screen's downloaded-recordings list (ALPHA_DOWN, SYST_DOWN) and the menu's delete-all. */
@RunWith(RobolectricTestRunner::class)
class DownListTest {
    companion object {
        /**
         * One server serves every test in the class and is stopped after all of them.
         */
        @BeforeClass @JvmStatic fun startServer() = XenoCantoStandIn.start()
        @AfterClass @JvmStatic fun stopServer() = XenoCantoStandIn.stop()
    }

    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val db get() = RecordingDbHelper.getInstance(context)
    private val xenoDir get() = File(XenoDownloadHelper.getDir(context))

    /** Downloads the first [count] stand-in recordings of [latinName] as the download dialog does. */
    private fun store(latinName: String, count: Int): List<Recording> {
        // The directory is created first so that downloads have somewhere to write.
        xenoDir.mkdirs()
        // Only the first count recordings of the answer are kept, and each download must report
        // SUCCESS with a callback that never cancels.
        return XenoReadHelper.getRecordings(host.activity as MainActivityCallback, latinName, emptyList(), emptyList())
            .take(count).map { it as Recording }.onEach {
                assertEquals(XenoDownloadResult.SUCCESS, XenoDownloadHelper.downloadRecording(it, context,
                    object : XenoDownloadCallback { override fun isCancelled() = false }))
            }
    }

    private fun show(mode: ListMode) {
        UITestTool.selectList(UITestTool.getItemText(mode))
        XenoHost.idle()
    }

    private val list get() = host.activity.findViewById<RecyclerView>(R.id.recycler_view)

    private fun row(position: Int): View {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled to and the looper idled first; the !! throws if it is still missing.
        list.scrollToPosition(position)
        XenoHost.idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(position: Int) {
        row(position).performClick()
        XenoHost.idle()
    }

    /** Each row's main text: an entity's main name, a recording's XC number or a message's title. */
    private fun rows() = (0 until list.adapter!!.itemCount).map { position ->
        row(position).let { it.findViewById(R.id.recording_id) ?: it.findViewById(R.id.main_name) ?: it.findViewById<TextView>(R.id.title) }.text.toString()
    }

    @Test
    fun listsOnlySpeciesWithRecordingsAndExpandsThem() {
        store("Dendrocopos major", 1)
        store("Pica pica", 3)
        show(ListMode.ALPHA_DOWN)
        // Only the two species with stored recordings are listed, sorted by name: "Eurasian
        // Magpie" comes before "Great Spotted Woodpecker".
        assertEquals(listOf("Eurasian Magpie", "Great Spotted Woodpecker"), rows())
        show(ListMode.SYST_DOWN)
        // The systematic order puts the woodpecker first.
        assertEquals(listOf("Great Spotted Woodpecker", "Eurasian Magpie"), rows())
        // Tapping the entity row inserts its three recordings below it, and a second tap collapses
        // them.
        click(1)
        // Sorted by the settings' default order (song first, then by type: "Alarm call" before "Call").
        assertEquals(listOf("Great Spotted Woodpecker", "Eurasian Magpie", "XC901102", "XC901101", "XC901103"), rows())
        click(1)
        assertEquals(listOf("Great Spotted Woodpecker", "Eurasian Magpie"), rows())
    }

    @Test
    fun playsAndDeletesAStoredRecording() {
        // single() throws unless exactly one recording was stored.
        val recording = store("Pica pica", 1).single()
        val file = File(XenoDownloadHelper.getFile(context, recording))
        // The path is registered, and player creation is watched, before any tap, so the player
        // the app creates is collected.
        val players = XenoHost.playable(file.path)
        show(ListMode.ALPHA_DOWN)
        click(0)
        // After the expand, row 0 is the entity and row 1 its recording; the entity row is kept to
        // be tapped after it is removed.
        val entityRow = row(0)
        click(1)
        val player = players.single()
        assertEquals(DataSource.toDataSource(file.path), player.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        (host.activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PlayDialogFragment>().single()
            .requireView().findViewById<View>(R.id.secondary).performClick()
        // The delete only runs once the snackbar's time is up, so the file is still there right
        // after the tap.
        XenoHost.idle()
        assertTrue(file.exists())
        // The list's announced changes have to add up to its rows, or it shows the wrong ones.
        var announced = list.adapter!!.itemCount
        // The counter starts at the row count and follows each announced insert or remove.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { announced += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { announced -= itemCount }
        })
        // This allows at most 1,100 × 10 ms = 11 s of looper time, and stops idling once the file
        // is gone.
        repeat(1_100) { if (file.exists()) XenoHost.idle(10) } // the snackbar's time
        assertFalse(file.exists())
        // A tap on the entity row while it is being removed finds no entity and is ignored.
        entityRow.performClick()
        XenoHost.idle()
        // Net announced changes equal the final row count, so no removal was announced twice or
        // missed.
        assertEquals(list.adapter!!.itemCount, announced)
        assertEquals(0L, db.count())
        // With nothing stored, only the no-recordings message row remains.
        assertEquals(listOf(context.getString(R.string.main_down_no_recordings)), rows())
    }

    @Test
    fun deletesAllRecordingsFromTheMenu() {
        val toolbar = host.activity.findViewById<Toolbar>(R.id.toolbar)
        fun deleteAllEnabled(): Boolean {
            // Invalidating the menu makes the activity prepare it again, and the idle lets that
            // run before isEnabled is read.
            host.activity.invalidateOptionsMenu()
            XenoHost.idle()
            return toolbar.menu.findItem(R.id.main_action_xeno_delete).isEnabled
        }
        // Disabled with no recordings, then enabled after two are stored.
        assertFalse(deleteAllEnabled())
        store("Pica pica", 2)
        assertTrue(deleteAllEnabled())
        show(ListMode.ALPHA_DOWN)
        UITestTool.clickMenuItem(R.id.main_action_xeno_delete, R.string.menu_action_xeno_delete)
        UITestTool.clickPrimaryButton()
        XenoHost.idle()
        assertEquals(0L, db.count())
        // Delete-all clears the database and removes the whole recordings directory.
        assertFalse(xenoDir.exists())
        assertEquals(listOf(context.getString(R.string.main_down_no_recordings)), rows())
        // With nothing left, the menu item is disabled again.
        assertFalse(deleteAllEnabled())
    }
}
