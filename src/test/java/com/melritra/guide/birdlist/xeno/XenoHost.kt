package com.melritra.guide.birdlist.xeno

import android.os.Looper
import androidx.recyclerview.widget.AsyncDifferConfig
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.concurrent.Executor

/** The device's part for the xeno-canto jobs: playable media, and waiting for the app's background work. */
object XenoHost {
    const val DURATION_MS = 18_000

    /** The media player can play [sources] (URLs or file paths); returns the shadows of the players the app creates. */
    fun playable(vararg sources: String): List<ShadowMediaPlayer> {
        sources.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(DURATION_MS, 0)) }
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        return players
    }

    /** Runs [action] and the main looper's due tasks, joins the plain threads they started (the app's workers), then idles again. */
    fun <T> awaitWorkers(action: () -> T): T {
        val before = Thread.getAllStackTraces().keys
        val result = action()
        idle()
        Thread.getAllStackTraces().keys.filter { it !in before && it.name.startsWith("Thread-") }.forEach { it.join() }
        idle()
        return result
    }

    /** Runs the main looper's tasks of the next [millis] (by default a few frames, so that lists lay out their changes). */
    fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private val diffExecutor = AsyncDifferConfig.Builder::class.java.getDeclaredField("sDiffExecutor").apply { isAccessible = true }

    /**
     * ListAdapter diffs run on the thread that submits the list (null: back to the library's own pool), so a
     * submitted list is in place once that thread is joined and the main looper idled.
     */
    fun diffOnSubmittingThread(on: Boolean) = diffExecutor.set(null, if (on) Executor { it.run() } else null)
}
