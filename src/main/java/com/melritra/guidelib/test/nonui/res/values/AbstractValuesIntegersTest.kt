/*
 * Compares the integer resources number_of_entities, number_of_groups, number_of_keys and
 * number_of_taxonomies with the sizes of the matching lists from the inherited testHelper. A count
 * in the resources that no longer matches the data fails its test. The class is abstract, so each
 * concrete subclass inherits all four tests and runs them against the guide data its
 * AbstractGuideTest setup provides.
 */
package com.melritra.guidelib.test.nonui.res.values

import com.melritra.guidelib.R
import com.melritra.guidelib.test.common.AbstractGuideTest

import org.junit.Assert
import org.junit.Test
import org.xmlpull.v1.XmlPullParserException

abstract class AbstractValuesIntegersTest : AbstractGuideTest() {

    @Throws(XmlPullParserException::class)
    @Test
    fun testNumberOfEntities() {

        // The resource value is the expected argument and the helper's list size is the actual
        // one, so a failure message shows the declared count first.
        Assert.assertEquals(
                "The actual number of entities equals the integer value number_of_entities.",
                resources.getInteger(R.integer.number_of_entities),
                this.testHelper.getEntities().size
        )
    }

    @Throws(XmlPullParserException::class)
    @Test
    fun testNumberOfGroups() {

        Assert.assertEquals(
                "The actual number of groups equals the integer value number_of_groups.",
                resources.getInteger(R.integer.number_of_groups),
                this.testHelper.getGroups().size
        )
    }

    @Test
    fun testNumberOfKeys() {

        Assert.assertEquals(
                "The actual number of keys equals the integer value number_of_keys.",
                resources.getInteger(R.integer.number_of_keys),
                this.testHelper.getKeys().size
        )
    }

    @Test
    fun testNumberOfTaxonomies() {

        Assert.assertEquals(
                "The actual number of taxonomies equals the integer value number_of_taxonomies.",
                resources.getInteger(R.integer.number_of_taxonomies),
                this.testHelper.getTaxonomies().size
        )
    }
}
