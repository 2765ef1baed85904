package com.melritra.guidelib.test.nonui.res.xml

import android.annotation.SuppressLint
import android.content.res.Resources
import androidx.annotation.IdRes
import com.melritra.guidelib.R
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.model.Translated.Language
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Taxonomy
import com.melritra.guidelib.test.common.AbstractGuideTest
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.xmlpull.v1.XmlPullParserException

/**
 * Taxonomies.xml must be correctly formed.
 */
@SuppressLint("DefaultLocale")
abstract class AbstractXmlTaxonomiesTest : AbstractGuideTest() {
    /** Taxonomies in a map whose keys are their taxonomy resource ids.  */
    protected lateinit var taxonomies : Map<Int,Taxonomy>

    //<editor-fold desc="Init">
    companion object {
        /** Chars that are not allowed anywhere within a taxonomy name.  */
        private val TAXONOMY_NAME_ILLEGAL_CHARS = charArrayOf('/', '(', ')', '.', '#')

        //<editor-fold desc="Helper methods">
        /**
         * Asserts that the [resource id][resId] is properly named.
         * Names follow the pattern res/type/name, and in our case `name` is "taxonomy_" followed by
         * the lower case Latin taxonomy name.
         */
        private fun resEntryNameIsCorrect(test: AbstractXmlTaxonomiesTest,
                                          @IdRes resId: Int, lastName: String) {
            // fail() throws, but Kotlin cannot tell, so the return after it only lets idName be
            // definitely assigned.
            val idName: String
            try {
                idName = test.resources.getResourceEntryName(resId)
            } catch (e: Resources.NotFoundException) {
                fail("Resource not found for resource id $resId.")
                return
            }

            // The expected name is "taxonomy_" plus the Latin name in lower case, for example
            // "taxonomy_anatidae" for Anatidae.
            assertEquals("The resource id name $idName equals $lastName.", lastName, idName)
        }

        /** Asserts that the taxonomy names are unique within the specified language.  */
        private fun namesAreUniqueWithinLanguage(test: AbstractXmlTaxonomiesTest,
                                                 language: Language,
                                                 resId: Int, resIds: List<Int>) {
            // The lookup may return null, so a missing key is reported as a failure rather than a
            // null dereference.
            val taxonomy = test.taxonomies[resId]
            if (taxonomy == null) {
                fail("Taxonomy is null.")
                return
            }
            for (resId2 in resIds) {
                val taxonomy2 = test.taxonomies[resId2]
                if (taxonomy2 == null) {
                    fail("Taxonomy is null.")
                    continue
                }
                // Only a direct parent and child are exempt. Siblings, and a grandparent with its
                // grandchild, must still have different names.
                if (taxonomy.parentResId == resId2 || taxonomy2.parentResId == resId) {
                    // Nothing to do; a parent and its child may share the same name.
                } else {
                    assertNotEquals(
                        "Taxonomy $taxonomy and taxonomy $taxonomy2 have different names for language $language",
                        taxonomy.getName(language), taxonomy2.getName(language))
                }
            }
        }
        //</editor-fold desc="Helper methods">
    }
    //</editor-fold desc="Init">

    //<editor-fold desc="Helper methods">
    /** Returns whether the language is not exempt from the checks. */
    private fun isLanguageIncluded(language: Language): Boolean {
        // Exempt languages skip the name, uniqueness and translation checks.
        return !exemptLanguages.contains(language)
    }

    /** Checks the taxonomy entities for the given taxonomy resource id and language. */
    protected open fun checkTaxonomyEntities(taxonomyResId: Int, language: Language,
                                             entities:List<Entity>) {
    }

    /** Languages that are exempt from the name checks. */
    private val exemptLanguages = listOf(
        Language.enGB, Language.es, Language.fr, Language.it, Language.pt
    )
    //</editor-fold desc="Helper methods">

    //<editor-fold desc="Setup">
    @Before
    fun setUp() {
        // This is reloaded before every test, so each test sees the taxonomies as the helper
        // currently provides them.
        taxonomies = testHelper.getTaxonomies()
    }
    //</editor-fold desc="Setup">

    //<editor-fold desc="Tests">
    /** Verifies that all names are parsed correctly and are valid.  */
    @Test
    @Throws(XmlPullParserException::class)
    fun namesAreCorrect() {
        val entities = testHelper.getEntities()
        // Resource names use Locale.ROOT lower case, so the expected name does not change with the
        // device locale.
        for (resId in taxonomies.keys) {
            val taxonomy = taxonomies[resId]
            if (taxonomy == null) {
                fail("Taxonomy is null.")
                continue
            }

            // The res/type/name is the Latin taxonomy name in lower case
            val lastName = taxonomy.getName(Language.la).lowercase(Locale.ROOT)
            // Check the resource entry name first
            resEntryNameIsCorrect(this, resId, "taxonomy_$lastName")

            // Then check names for all languages
            for (language in Translated.Language.entries.filter { isLanguageIncluded(it) }) {
                // Every included language must give a non-empty, capitalised and trimmed name for
                // every taxonomy.
                val name = taxonomy.getName(language)

                // The name is at least one character long
                assertTrue("The name is at least one character long.", name.isNotEmpty())

                // The name starts with upper case
                assertTrue("The taxonomy name $name starts with upper case.",
                        name[0].isUpperCase())

                // The name is trimmed
                assertEquals("The taxonomy name $name is trimmed.", name.trim { it <= ' ' }, name)

                // The name does not contain illegal chars
                for (badChar in TAXONOMY_NAME_ILLEGAL_CHARS) {
                    // Each illegal char is checked separately, so the failure message names the
                    // char that was found.
                    assertTrue("The name $name does not contain the illegal char $badChar.",
                            !name.contains(badChar))
                }

                // This runs once per taxonomy and included language, with the full entity list.
                // The base version does nothing.
                checkTaxonomyEntities(resId, language, entities)
            }
        }
    }

    /**
     * Verifies that the taxonomy names are unique within the language.
     */
    @Test
    fun namesAreUniqueWithinLanguage() {
        for (language in Translated.Language.entries.filter { isLanguageIncluded(it) }) {
            // The keys are copied into a mutable list so the head can be removed. Each pair is
            // then compared exactly once: 4 taxonomies give 3+2+1 = 6 comparisons per language.
            val resIds = ArrayList(taxonomies.keys)
            while (resIds.isNotEmpty()) {
                val resId = resIds[0]
                resIds.removeAt(0)
                namesAreUniqueWithinLanguage(this, language, resId, resIds)
            }
        }
    }

    /**
     * Verifies that all parents are referenced.
     */
    @Test
    fun parentsAreReferenced() {
        val allChildren = taxonomies.values.filter { it.isChild() }

        // This holds the parent id of every child. Each taxonomy that is not a child must appear
        // here at least once.
        val childIds = allChildren.map { it.parentResId }
        for (resId in taxonomies.keys) {
            val taxonomy = taxonomies[resId]
            if (taxonomy == null) {
                fail("Taxonomy is null.")
                continue
            }

            assertTrue(String.format("Parent taxonomy %s is referenced.", taxonomy),
                    taxonomy.isChild() || childIds.contains(resId))
        }
    }

    /**
     * Verifies that translations exist for the correct languages. Assumes that languages without
     * translations already have been added to [exemptLanguages].
     */
    @Test
    fun translationsExistForCorrectLanguages() {
        // Each code must be the exact name of a Language constant, or valueOf throws
        // IllegalArgumentException.
        val langNameCodes = resources.getStringArray(R.array.settings_lang_name_codes)
        for (taxonomy in taxonomies.values) {
            val includedLanguages = langNameCodes.filter { isLanguageIncluded(Language.valueOf(it)) }
            for (langName in includedLanguages) {
                assertNotNull("There is a name for language: $langName.",
                        taxonomy.getName(Language.valueOf(langName)))
            }
        }
    }

    /** Verifies that all children in Taxonomies are referenced.  */
    @Test
    @Throws(XmlPullParserException::class)
    fun childrenAreReferencedFromEntities() {
        // Taxonomies that are referenced from entities
        val referencedTaxonomies = HashSet<Int>()
        // Add all taxonomies referenced by entities
        for (entity in testHelper.getEntities()) {
            // A set is used because many entities may share one taxonomy.
            referencedTaxonomies.add(entity.taxonomyResId)
        }

        // Verify that all children are referenced
        for (resId in taxonomies.keys) {
            val taxonomy = taxonomies[resId]
            if (taxonomy == null) {
                fail("Taxonomy is null.")
                continue
            }

            // Only child taxonomies need an entity. Parents are covered by parentsAreReferenced.
            if (taxonomy.isChild()) {
                // Verify that at least one entity is associated with the taxonomy
                assertTrue("The child taxonomy $taxonomy is referenced from at least one entity.",
                        referencedTaxonomies.contains(resId))
            }
        }
    }
    //</editor-fold desc="Tests">
}
