/*
 * Runs the shared asset image checks under Robolectric against this app's data, supplied by its
 * TestHelper.
 */
package com.melritra.guide.birdlist.data

import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.test.nonui.assets.AbstractAssetImagesTest
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssetImagesTest : AbstractAssetImagesTest() {
    override fun createTestHelper() = TestHelper(targetContext)
}
