/*
 * Drives the image key screen through two photos. The main screen's fab opens it, and the picker
 * and camera intents that ActivityHost kept as foreign are answered by hand. The pictures are
 * small one-colour PNGs written to the media store or to the camera's output URI. After each
 * confirmation, the first row of the main list must name the expected bird with a positive key
 * percentage, and the stored rotation must follow the photo.
 */
package com.melritra.guide.birdlist.ui

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.matcher.ViewMatchers.withId
import com.canhub.cropper.CropImageView
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.R
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.test.ui.imagekey.AbstractImageKeyEntryActivityTest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageKeyEntryActivityTest : AbstractImageKeyEntryActivityTest() {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    override fun createTestHelper() = TestHelper(targetContext)

    /** The GPU's largest texture, which the crop view asks EGL for (no EGL on this host). */
    @Before
    fun setMaxTextureSize() {
        // JUnit runs this after the rule's before(), so MainActivity already exists; the crop view
        // is only created later, by the fab.
        ReflectionHelpers.setStaticField(Class.forName("com.canhub.cropper.BitmapUtils"), "mMaxTextureSize", 2048)
    }

    /**
     * Read on each use, from the preferences singleton that ActivityHost cleared for this test.
     */
    private val usage get() = GuidePreferences.getInstance(targetContext).usage
    private val crop get() = host.activity.findViewById<CropImageView>(R.id.image)!!

    /** Pick a photo, rotate, confirm: the list is ranked by the photo; a camera photo re-ranks it. */
    @Test
    fun testPhotoRotateConfirmRanksList() {
        shadowOf(targetContext.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        onView(withId(R.id.fab)).perform(click())
        // The photo picker answers with the media store URI of a red photo.
        onView(withId(R.id.gallery)).perform(click())
        val values = ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "red.png") }
        val picked = targetContext.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        write(picked, Color.rgb(190, 40, 50))
        // The picker intent is the last foreign one. Its result is delivered to the image key
        // screen as if the picker had returned.
        shadowOf(host.activity).receiveResult(host.foreignIntents.last(), Activity.RESULT_OK, Intent().setData(picked))
        await { crop.wholeImageRect != null }
        onView(withId(R.id.rotate)).perform(click())
        // Advances the paused main looper's clock by one second, so that work posted with a delay
        // after the rotate click runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(90, crop.rotatedDegrees)
        assertEquals(90, usage.imageKeyRotation)
        onView(withId(R.id.check)).perform(click())
        assertTopRow("Great Spotted Woodpecker")

        // Back on the screen the earlier photo keeps its rotation; the camera's green photo resets it.
        onView(withId(R.id.fab)).perform(click())
        await { crop.wholeImageRect != null }
        assertEquals(90, crop.rotatedDegrees)
        onView(withId(R.id.camera)).perform(click())
        val capture = host.foreignIntents.last()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The screen supplies the file the camera writes to. The test writes the green PNG there,
        // as a camera would, so the result below carries no data.
        val output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        write(output, Color.rgb(135, 180, 60))
        shadowOf(host.activity).receiveResult(capture, Activity.RESULT_OK, null)
        await { usage.imageKeyRotation == 0 && crop.wholeImageRect != null }
        assertEquals(0, crop.rotatedDegrees)
        onView(withId(R.id.check)).perform(click())
        assertTopRow("European Green Woodpecker")
    }

    private fun write(uri: Uri, color: Int) {
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        targetContext.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Lets the background save and the crop view's load finish; memory is collected meanwhile. */
    private fun await(done: () -> Boolean) {
        System.gc()
        // At most 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds,
        // give the background threads time before the test fails.
        repeat(1000) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("The photo was not loaded")
    }

    private fun assertTopRow(mainName: String) {
        val list = host.activity.findViewById<RecyclerView>(R.id.recycler_view)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(mainName, row.findViewById<TextView>(R.id.main_name).text.toString())
        // Matches a whole number without a leading zero, such as 37%; 0% or 05% fail.
        assertTrue(row.findViewById<TextView>(R.id.key_percentage).text.matches(Regex("[1-9]\\d*%")))
    }
}
