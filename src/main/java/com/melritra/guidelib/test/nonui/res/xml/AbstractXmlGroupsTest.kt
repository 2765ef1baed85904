/*
 * Validates guide data read from XML: distribution strings, each group's taxonomy references, and
 * each entity in each group. setUp fills the taxonomies map before every test, and the taxonomy
 * checks for both groups and entities look resource ids up in it. testGroups runs the group
 * taxonomy check and then testEntities for each group. testEntities applies a fixed sequence of
 * per-entity checks and ends with the subclass hook verifyEntityExtras. Subclasses decide whether
 * thumbnails are expected and which names skip the capitalization rules.
 */
package com.melritra.guidelib.test.nonui.res.xml

import androidx.annotation.XmlRes
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Group
import com.melritra.guidelib.main.model.Region
import com.melritra.guidelib.main.model.Taxonomy
import com.melritra.guidelib.test.common.AbstractGuideTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

/**
 * Unit tests for the groups, entities and distributions read from XML.
 */
abstract class AbstractXmlGroupsTest : AbstractGuideTest() {

    companion object {
        private const val EMPTY_THUMBNAIL_PATH = "tn/empty_tn.png"
        /**
         * These characters are checked only in translated names, because Latin names never reach
         * testEntityName.
         */
        private val ENTITY_NAME_ILLEGAL_CHARS = charArrayOf('/', '(', ')', ',', '–')
    }

    private lateinit var taxonomies: Map<Int, Taxonomy>

    @Before
    fun setUp() {
        taxonomies = testHelper.getTaxonomies()
    }

    @Test
    fun testDistribution() {
        testHelper.getDistributions().forEach { distribution ->
            distribution.split(Regex(",")).also {
                // The split parts must already be in natural String order, so "B,A" fails because
                // its sorted form is [A, B].
                assertEquals("The distribution, $distribution, is sorted.", it.toMutableList().sorted(), it)
                it.forEach { region ->
                    try {
                        // valueOf needs an exact constant name, and the split is on "," alone, so
                        // "A, B" yields " B", which throws and fails the test.
                        Region.valueOf(region)
                    } catch (e: IllegalArgumentException) {
                        fail("The region, $region, is not valid.")
                    }
                }
                // distinct keeps only the first occurrence of each part, so the lists are equal
                // only when there are no repeats.
                assertEquals(
                    "There are no region duplicates in distribution: $distribution.",
                    it.distinct(),
                    it
                )
            }
        }
    }

    @Test
    fun testGroups() {
        testHelper.getGroups().forEach { group ->
            testTaxonomy(group)
            testEntities(group)
        }
    }

    private fun testTaxonomy(group: Group) {
        // hasNext is asserted before iteration begins, so a group with no taxonomy ids fails here
        // rather than passing silently.
        group.getTaxonomyResIdsIterator().apply {
            assertTrue(
                "There is at least one referenced taxonomy for group: $group.",
                hasNext()
            )
            val iterator = iterator()
            // The index is zero-based, so a fourth taxonomy (index 3) fails. Each id must also
            // resolve in the map to a child taxonomy.
            iterator.withIndex().forEach { (index, resId) ->
                taxonomies[resId].let {
                    if (it != null) {
                        assertTrue(
                            "The referenced taxonomy for group: $group is a child.",
                            it.isChild()
                        )
                        assertTrue(
                            "There is not more than three taxonomies for group: $group.",
                            index < 3
                        )
                    } else {
                        fail("Taxonomy is null for group: $group.")
                    }
                }
            }
        }
    }

    private fun testEntities(group: Group) {
        // The thumbnail path list is fetched once per group and shared by all of that group's
        // entities.
        val paths = testHelper.getThumbnailImageFilePaths()
        group.entities.let {
            it.forEach { entity ->
                testDetailResXmlMatchesLatinName(entity)
                testTaxonomy(entity)
                testKeyResIdMatchesLatinName(entity)
                // Latin is skipped, along with any language whose name equals the Latin name, so
                // names copied from Latin escape the capitalization rules.
                Translated.Language.values().filterNot { language ->
                    language == Translated.Language.la
                            || entity.getName(language) == entity.getName(Translated.Language.la)
                }.forEach { language ->
                    testEntityName(entity.getName(language), language)
                }
                testThumbnail(entity, paths)
                verifyEntityExtras(entity)
            }
        }
    }

    private fun testTaxonomy(entity: Entity) {
        taxonomies[entity.taxonomyResId].let {
            if (it != null) {
                assertTrue(
                    "The referenced taxonomy for entity: $entity is a child.",
                    it.isChild()
                )
            } else {
                fail("There is no referenced taxonomy for entity: $entity.")
            }
        }
    }

    private fun testDetailResXmlMatchesLatinName(entity: Entity) {
        // A value of 0 means there is no detail XML. Otherwise the resource name must start with
        // the lowercased Latin name, with spaces turned into underscores, e.g. "Parus major" →
        // "parus_major".
        if (entity.detailXmlRes != 0) {
            testResIdNameStart(entity.detailXmlRes, entity.getName(Translated.Language.la).replace(" ", "_").lowercase())
        }
    }

    private fun testKeyResIdMatchesLatinName(entity: Entity) {
        // A null keyResIds skips the check. Otherwise every key resource name must start with the
        // same prefix as above, led by "key_", e.g. "key_parus_major".
        entity.keyResIds?.let {
            it.forEach { keyResId ->
                testResIdNameStart(
                    keyResId,
                    "key_${entity.getName(Translated.Language.la).replace(" ", "_").lowercase()}"
                )
            }
        }
    }

    private fun testEntityName(name: String, language: Translated.Language) {
        assertTrue("The name is at least one character long.", name.isNotEmpty())
        // Indexing name[0] is reached only after the non-empty assertion passes, because a failed
        // assertTrue throws.
        assertTrue("The name $name starts with an upper case character.", name[0].isUpperCase())

        ENTITY_NAME_ILLEGAL_CHARS.forEach {
            assertTrue(
                "The name $name does not contain the illegal character $it.",
                name.indexOf(it) == -1
            )
        }

        // The exemption is checked after the illegal-character checks, so exempt names must still
        // avoid those characters.
        if (isCapitalizationExempt(name)) return

        // There are three rules. The first group checks only the first letter. The second group
        // requires each word after a space to start with an upper-case letter ("Great Tit" passes,
        // "Great tit" fails). Every other language forbids upper case after the first character.
        when (language) {
            Translated.Language.ca, Translated.Language.es, Translated.Language.fr, Translated.Language.it,
            Translated.Language.cs, Translated.Language.ru -> {
                // Only the first character is checked.
            }
            Translated.Language.en, Translated.Language.enGB, Translated.Language.de, Translated.Language.nl,
            Translated.Language.tr, Translated.Language.da -> name.indices.drop(1).forEach { index ->
                if (name[index] == ' ') {
                    assertTrue(
                        "All words start with an upper case letter in name %s.".format(name),
                        name[index + 1].isUpperCase()
                    )
                }
            }
            else -> name.indices.drop(1).forEach { index ->
                assertFalse(
                    "The subsequent characters in name $name are in lower case.",
                    name[index].isUpperCase()
                )
            }
        }
    }

    private fun testResIdNameStart(@XmlRes resId: Int, expectedNameStart: String) {
        // The entry name has no package or type part, so the prefix tests compare against the bare
        // file name.
        resources.getResourceEntryName(resId).let {
            assertTrue(
                "The resource id name $it starts with $expectedNameStart.",
                it.startsWith(expectedNameStart)
            )
        }
    }

    private fun testThumbnail(entity: Entity, paths: List<String>) {
        if (usesThumbnails()) {
            entity.thumbnail.let {
                if (it != null) {
                    // The path must appear in the helper's list. The placeholder path is then
                    // exempt from the name check.
                    assertTrue("Thumbnail $it exists on file.", it in paths)
                    if (it != EMPTY_THUMBNAIL_PATH) {
                        // This is a containment check, not a prefix check, so
                        // "tn/parus_major_tn.png" satisfies "Parus major".
                        entity.getName(Translated.Language.la).let { name ->
                            assertTrue(
                                "The latin name $name is part of the thumbnail file name $it.",
                                name.replace(" ", "_").lowercase() in it
                            )
                        }
                    }
                } else {
                    fail("Thumbnails are used but thumbnail for entity $entity is null.")
                }
            }
        } else {
            // When the app does not use thumbnails, any non-null thumbnail fails.
            assertNull("Thumbnail is null since the app doesn't use thumbnails.", entity.thumbnail)
        }
    }

    protected abstract fun usesThumbnails(): Boolean

    protected abstract fun isCapitalizationExempt(entityName: String): Boolean

    protected abstract fun verifyEntityExtras(entity: Entity)
}
