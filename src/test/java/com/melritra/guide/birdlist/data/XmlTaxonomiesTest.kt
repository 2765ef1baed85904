/*
 * Runs the library's shared taxonomy XML checks on this app's data under Robolectric; only the
 * test helper is supplied here.
 */
package com.melritra.guide.birdlist.data

import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.test.nonui.res.xml.AbstractXmlTaxonomiesTest
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XmlTaxonomiesTest : AbstractXmlTaxonomiesTest() {
    override fun createTestHelper() = TestHelper(targetContext)
}
