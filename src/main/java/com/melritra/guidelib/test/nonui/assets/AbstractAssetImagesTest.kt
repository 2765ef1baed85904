/*
 * Checks the image assets against the guide data. Every large image path must equal the file of
 * some image of some detail, and every thumbnail path must equal some entity's thumbnail. Every
 * image must also have fixed pixel dimensions. setUp loads both path lists from the helper before
 * each test. The reference tests then load details or entities once and search them linearly for
 * each path, and the dimension tests read only the image headers.
 */
package com.melritra.guidelib.test.nonui.assets

import android.graphics.BitmapFactory

import androidx.test.platform.app.InstrumentationRegistry

import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.detail.model.Detail
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.test.common.AbstractGuideTest

import java.io.IOException

import org.junit.Assert
import org.junit.Before
import org.junit.Test
import org.xmlpull.v1.XmlPullParserException

abstract class AbstractAssetImagesTest : AbstractGuideTest() {

    private lateinit var largeImageFilePaths: List<String>
    private lateinit var thumbnailImageFilePaths: List<String>

    /**
     * JUnit runs this before each test, so the first call also triggers the lazy creation of the
     * test helper.
     */
    @Before
    fun setUp() {
        largeImageFilePaths = testHelper.getLargeImageFilePaths()
        thumbnailImageFilePaths = testHelper.getThumbnailImageFilePaths()
    }

    @Test
    @Throws(XmlPullParserException::class)
    fun testAllAssetLargeImagesAreReferenced() {
        // Details are parsed once per test rather than once per path, and the assertion message
        // states the condition that is expected to hold.
        testHelper.getDetails().also { details ->
            largeImageFilePaths.forEach { largeImageFilePath ->
                Assert.assertTrue("The large image file, $largeImageFilePath, is referenced.", isLargeImageReferenced(largeImageFilePath, details))
            }
        }
    }

    @Test
    @Throws(XmlPullParserException::class)
    fun testAllAssetThumbnailImagesAreReferenced() {
        testHelper.getEntities().also { entities ->
            thumbnailImageFilePaths.forEach { thumbnailImageFilePath ->
                Assert.assertTrue("The thumbnail image file, $thumbnailImageFilePath, is referenced.", isThumbnailImageReferenced(thumbnailImageFilePath, entities))
            }
        }
    }

    @Test
    @Throws(IOException::class)
    fun testLargeImagesDimensions() {
        // The arguments are height then width, so large images must be 720 pixels tall and 1280
        // wide.
        testImagesDimensions(largeImageFilePaths, 720, 1280)
    }

    @Test
    @Throws(IOException::class)
    fun testThumbnailImagesDimensions() {
        testImagesDimensions(thumbnailImageFilePaths, 128, 128)
    }

    /**
     * Returns true on the first match in any image type of any detail, so a file referenced twice
     * still counts once.
     */
    private fun isLargeImageReferenced(largeImageFilePath: String, details: List<Detail>): Boolean {
        // Searches every image type of every detail.
        details.forEach { detail ->
            Image.ImageType.values().forEach { imageType ->
                detail.getImages(imageType).forEach { image ->
                    if (largeImageFilePath == image.file) return true
                }
            }
        }
        return false
    }

    private fun isThumbnailImageReferenced(thumbnailImageFilePath: String, entities: List<Entity>): Boolean {
        entities.forEach { entity ->
            if (thumbnailImageFilePath == entity.thumbnail) return true
        }
        return false
    }

    @Throws(IOException::class)
    private fun testImagesDimensions(imageFiles: List<String>, expectedHeight: Int, expectedWidth: Int) {
        imageFiles.forEach { imageFilePath ->
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeStream fills only outHeight and outWidth and
            // allocates no pixels.
            options.inJustDecodeBounds = true
            // The asset is opened from the target app rather than the test app, and use closes the
            // stream even if decoding throws.
            InstrumentationRegistry.getInstrumentation().targetContext.assets.open(imageFilePath).use { inputStream ->
                BitmapFactory.decodeStream(inputStream, null, options)
            }
            // If a file cannot be decoded, outHeight and outWidth stay at -1, so the assertion
            // fails and names that file.
            Assert.assertEquals("Asserts that $imageFilePath has correct height.", expectedHeight, options.outHeight)
            Assert.assertEquals("Asserts that $imageFilePath has correct width.", expectedWidth, options.outWidth)
        }
    }
}
