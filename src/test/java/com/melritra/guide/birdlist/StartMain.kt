package com.melritra.guide.birdlist

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import com.melritra.guide.birdlist.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.xenocanto.standin.XenoCantoStandIn
import java.io.File

/**
 * The start command (see README): opens MainActivity in Robolectric as a user opens the app,
 * with the xeno-canto stand-in serving, writes a screenshot of the screen to target/screens/main.png and prints the list's first rows.
 * Not a test (its name keeps Surefire from picking it up by default).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartMain {
    @Test
    fun start() {
        XenoCantoStandIn.start()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            ShadowLooper.idleMainLooper()
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val file = File("target/screens/main.png")
                file.parentFile!!.mkdirs()
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: ${file.absolutePath}")
                val list = root.findViewById<RecyclerView>(R.id.recycler_view) ?: findList(root)
                println("List rows:")
                for (i in 0 until minOf(10, list!!.childCount)) println("  " + texts(list.getChildAt(i)).joinToString(" | "))
            }
        }
    }

    private fun findList(view: android.view.View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
