/*
 * Runs the shared integer resource checks under Robolectric, with this app's TestHelper supplying
 * the data under test.
 */
package com.melritra.guide.birdlist.data

import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.test.nonui.res.values.AbstractValuesIntegersTest
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValuesIntegersTest : AbstractValuesIntegersTest() {
    override fun createTestHelper() = TestHelper(targetContext)
}
