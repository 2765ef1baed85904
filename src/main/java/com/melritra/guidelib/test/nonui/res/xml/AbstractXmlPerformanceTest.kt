package com.melritra.guidelib.test.nonui.res.xml

import android.util.Log
import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.test.common.AbstractGuideTest
import java.util.Date
import org.junit.Test
import org.xmlpull.v1.XmlPullParserException

/**
 * XML performance test class.
 */
abstract class AbstractXmlPerformanceTest : AbstractGuideTest() {

    // region private

    /**
     * Logs the given message.
     * @param message The given message.
     */
    private fun log(message: String) {
        // The blank lines set each message apart in the log output.
        Log.i(TAG, " ")
        Log.i(TAG, message)
        Log.i(TAG, " ")
    }

    // endregion

    // region tests details

    /**
     * Time to parse details.
     */
    @Test
    @Throws(XmlPullParserException::class)
    fun parseDetails() {
        // Wall-clock milliseconds from Date, taken over a single run with no warm-up. The result
        // shifts if the system clock changes during the run.
        val timeOne = Date().time
        val details = testHelper.getDetails()
        var timeTwo = Date().time
        // The timer stops before the images are counted, so the counts are not part of the
        // measured time.
        log("Time to parse all details: ${timeTwo - timeOne} ms.")

        // Get the number of photographs.
        var numberOfPhotographs = 0
        // Sums the photograph count over all details.
        details.forEach {
            numberOfPhotographs += it.getImages(Image.ImageType.photograph).size
        }
        log("The number of photographs: $numberOfPhotographs.")

        // Get the number of paintings.
        var numberOfPaintings = 0
        details.forEach {
            numberOfPaintings += it.getImages(Image.ImageType.painting).size
        }
        log("The number of paintings: $numberOfPaintings.")
    }

    // endregion

    // region test entities

    /**
     * Time to parse all entities.
     */
    @Test
    @Throws(XmlPullParserException::class)
    fun parseEntities() {
        val timeOne = Date().time
        testHelper.getEntities()
        var timeTwo = Date().time
        log("Time to parse all entities: ${timeTwo - timeOne} ms.")
    }

    // endregion

    // region test groups

    /**
     * Time to parse all groups.
     */
    @Test
    @Throws(XmlPullParserException::class)
    fun parseGroups() {
        val timeOne = Date().time
        testHelper.getGroups()
        var timeTwo = Date().time
        log("Time to parse all groups: ${timeTwo - timeOne} ms.")
    }

    // endregion

    // region test keys

    /**
     * Time to parse all keys.
     */
    @Test
    fun parseKeys() {
        val timeOne = Date().time
        testHelper.getKeys()
        var timeTwo = Date().time
        log("Time to parse all keys: ${timeTwo - timeOne} ms.")
    }

    // endregion

    // region test taxonomies

    /**
     * Time to parse all taxonomies.
     */
    @Test
    fun parseTaxonomies() {
        val timeOne = Date().time
        testHelper.getTaxonomies()
        var timeTwo = Date().time
        log("Time to parse all taxonomies: ${timeTwo - timeOne} ms.")
    }

    // endregion

    companion object {
        /**
         * Tag under which all timings and counts are logged.
         */
        private const val TAG = "XmlPerformanceTest"
    }
}
