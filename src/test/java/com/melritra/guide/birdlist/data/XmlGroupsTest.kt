/*
 * Runs the library's shared group XML checks on this app's data under Robolectric, answering the
 * base test's hooks. It also checks that an entity stays findable in a hash set after its expanded
 * flag and index change.
 */
package com.melritra.guide.birdlist.data

import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.test.nonui.res.xml.AbstractXmlGroupsTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XmlGroupsTest : AbstractXmlGroupsTest() {
    override fun createTestHelper() = TestHelper(targetContext)

    override fun usesThumbnails() = true

    override fun isCapitalizationExempt(entityName: String) = false

    @Test
    fun anEntityIsFoundInASetWhenExpandedOrNumberedAnew() {
        val entity = testHelper.getEntities().first()
        val set = hashSetOf(entity)
        // The set placed the entity by its hash at insertion, so if either change altered the
        // hash, the lookup below would miss this same object.
        entity.isExpanded = true
        entity.index += 1
        assertTrue(entity in set)
    }

    // The main screen filters by breeding region only, so every species needs one.
    override fun verifyEntityExtras(entity: Entity) =
        assertTrue("$entity has a breeding region.", entity.breeding.isNotEmpty())
}
