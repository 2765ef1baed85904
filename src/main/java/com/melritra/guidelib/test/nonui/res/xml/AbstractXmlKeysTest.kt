package com.melritra.guidelib.test.nonui.res.xml

import androidx.annotation.IdRes
import com.melritra.guidelib.common.model.Attributes
import com.melritra.guidelib.common.model.ElementStack
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.key.model.BillColor
import com.melritra.guidelib.key.model.BillLength
import com.melritra.guidelib.key.model.Key
import com.melritra.guidelib.key.model.PlumageColor
import com.melritra.guidelib.key.model.TailLength
import com.melritra.guidelib.key.model.TotalLength
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.test.common.AbstractGuideTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * XML keys test class.
 */
abstract class AbstractXmlKeysTest : AbstractGuideTest() {

    private lateinit var entities: List<Entity>
    /**
     * Maps each key res id to its parsed key.
     */
    private lateinit var keys: Map<Int, Key>

    // region private

    /**
     * Returns the res name of the resource with the given id.
     * @param resId The given resource id.
     * @return The res name.
     */
    @Suppress("UsePropertyAccessSyntax")
    private fun getResName(@IdRes resId: Int): String {
        return resources.getResourceEntryName(resId)
    }

    /**
     * Returns whether the key with the given id is referenced from any of the entities.
     * @param keyResId The given key res id.
     * @return True if the key is referenced from any entity. False otherwise.
     */
    private fun keyIsReferencedFromEntities(@IdRes keyResId: Int) =
        entities.any { entity -> entity.keyResIds?.any { it == keyResId } == true }

    /**
     * Returns whether the key with the given id is a parent to another of the keys.
     * @param keyResId The given key res id.
     * @return True if the key is referenced from any other key. False otherwise.
     */
    private fun keyIsReferencedFromKeys(@IdRes keyResId: Int) =
        keys.values.any { key -> key.parentResId == keyResId }

    /**
     * Tests that the list with the given enums does not contain any duplicates.
     * @param enums The given list of enums.
     * @param keyResId The given key res id.
     */
    private fun testNoDuplicates(enums: List<Enum<*>>, @IdRes keyResId: Int) {
        // distinct() keeps the first occurrence in its original order, so the lists are equal only
        // when nothing repeats. For example, [A, B, A] becomes [A, B] and fails.
        assertEquals(
            "There are no duplicates in ${enums} for key ${getResName(keyResId)}.",
            enums.distinct(),
            enums
        )
    }

    /**
     * Tests that the list with the given enums are sorted.
     * @param enums The given list of enums.
     * @param keyResId The given key res id.
     */
    private fun testSortOrder(enums: List<Enum<*>>, @IdRes keyResId: Int) {
        // -1 marks that no element has been seen yet. Ordinals must then strictly increase, so
        // equal neighbours fail as well as descending ones. For example, ordinals 0, 2, 5 pass,
        // while 2, 2 fails. An empty list passes.
        var lastOrdinal = -1
        enums.forEach {
            assertTrue(
                "The enum ${it} in key ${getResName(keyResId)} is sorted correctly.",
                (lastOrdinal != -1 && it.ordinal > lastOrdinal) || lastOrdinal == -1
            )
            lastOrdinal = it.ordinal
        }
    }

    // endregion

    // region protected

    /**
     * Returns the prefix that the res name of a child key's parent must start with, for the given
     * entity name.
     * @param entityName The given entity name.
     * @return The prefix.
     */
    protected abstract fun toEntityKeyPrefix(entityName: String): String

    // endregion

    @Before
    @Throws(XmlPullParserException::class)
    fun setUp() {
        // Reloaded before every test, so each test reads fresh data.
        entities = testHelper.getEntities()
        keys = testHelper.getKeys()
    }

    // region Tests

    /**
     * A key that is not a child must be named key_<ENTITY_NAME>.
     * A child key must be named key_<ENTITY_NAME>_<KEY_TYPE_SPECIFIC>, and the res name of its
     * parent must start with the entity key prefix.
     * The key type string res must end with the part of the key res name after its third
     * underscore.
     */
    @Test
    fun testKeyAttributes() {
        entities.forEach { entity ->
            entity.keyResIds?.filter {
                // As we cannot do positive test for IDs which not are connected from an entity, make
                // a slight modification of the test subject.
                keyIsReferencedFromEntities(it)
            }?.forEach { keyResId ->
                keys[keyResId]?.let { key ->
                    // Check the key ID by looking it up.
                    val resName = resources.getResourceEntryName(keyResId)

                    // Build strings for comparison.
                    val entityName = entity.getName(Translated.Language.la).lowercase()
                    // Builds the expected id from the Latin name, lowercased, with spaces turned
                    // into underscores. For example, "Alpha beta" gives "key_alpha_beta".
                    val keyIdString = "key_" + entityName.replace(
                        oldValue = " ",
                        newValue = "_"
                    )
                    val entityKeyPrefix = toEntityKeyPrefix(entityName)

                    // A child's res name only has to start with the key id, so it may carry a
                    // type-specific suffix.
                    if (key.isChild()) {
                        assertTrue(
                            "The key res id $resName starts with $keyIdString.",
                            resName.startsWith(keyIdString)
                        )

                        // The parent is checked against the prefix that the subclass supplies for
                        // this entity.
                        val parentResName = resources.getResourceEntryName(key.parentResId)
                        assertTrue(
                            "The parent res id of $resName starts with $entityKeyPrefix.",
                            parentResName.startsWith(entityKeyPrefix)
                        )
                    } else {
                        // A key that is not a child must match the key id exactly.
                        assertEquals(
                            "The key res id $resName equals $keyIdString.",
                            resName,
                            keyIdString
                        )
                    }

                    // A value of 0 means the key has no key type string, and the suffix check is
                    // skipped.
                    if (key.keyTypeStringRes != 0) {
                        val keyTypeStringName =
                            resources.getResourceEntryName(key.keyTypeStringRes)

                        // Get the part of the key res name after its third underscore.
                        var postfix = resName
                        // Cuts up to and including the first underscore three times, so
                        // "key_alpha_beta_long" gives "long". If there are fewer than three
                        // underscores, indexOf returns -1 and substring(0) leaves the rest as it
                        // is. So "key_alpha" gives "alpha".
                        repeat(3) {
                            postfix = postfix.substring(postfix.indexOf("_") + 1)
                        }

                        assertTrue(
                            "The keyTypeStringRes for $resName ends with $postfix.",
                            keyTypeStringName.endsWith(postfix)
                        )
                    }
                } ?: fail("Found a key that is null. This should never happen.")
            }
        }
    }

    /**
     * All keys should be referenced from some other key or entity.
     */
    @Test
    fun testKeysAreReferenced() {
        keys.keys.forEach { keyResId ->
            keys[keyResId]?.let { key ->
                if (key.isChild()) {
                    // A child key counts as referenced only when an entity points at it directly.
                    // A parent key may instead be referenced through a child's parentResId.
                    assertTrue(
                        "The child key ${getResName(keyResId)} is referenced from entities.",
                        keyIsReferencedFromEntities(keyResId)
                    )
                } else {
                    assertTrue(
                        "The parent key ${getResName(keyResId)} is referenced from entities or " +
                                "other keys.",
                        keyIsReferencedFromEntities(keyResId) || keyIsReferencedFromKeys(keyResId)
                    )
                }
            } ?: fail("Found a key that is null. This should never happen.")
        }
    }

    /**
     * Each enum in the key should occur only once and be sorted correctly.
     */
    @Test
    fun testNoDuplicatesAndSortOrder() {
        // Holds the id from the most recent Key start tag and is used only in messages. It stays 0
        // until the first Key is read.
        var keyResId = 0
        val billColors = mutableListOf<BillColor>()
        val billLengths = mutableListOf<BillLength>()
        val totalLengths = mutableListOf<TotalLength>()
        val plumageColors = mutableListOf<PlumageColor>()
        val tailLengths = mutableListOf<TailLength>()
        val keyParser = testHelper.getKeysXmlParser()
        // Kotlin does not know that Assert.fail never returns. The return lets keyParser be smart
        // cast to non-null below.
        if (keyParser == null) {
            fail("Keys xml parser is null.")
            return
        }
        try {
            // next() is called before eventType is read, so START_DOCUMENT is never handled.
            while (keyParser.next() != XmlPullParser.END_DOCUMENT) {
                when (keyParser.eventType) {
                    XmlPullParser.END_TAG -> {
                        val name = keyParser.getName()
                        // valueOf throws IllegalArgumentException for a tag name that is not in
                        // the enum. The catch below turns that into a failure. Assertion failures
                        // are Errors, not Exceptions, so they pass through with their own message.
                        val element = ElementStack.Element.valueOf(name)
                        when (element) {
                            // Each key's collected values are checked when its end tag is reached.
                            // They are then cleared so the next key starts empty.
                            ElementStack.Element.Key -> {
                                testNoDuplicates(billColors, keyResId)
                                testNoDuplicates(billLengths, keyResId)
                                testNoDuplicates(plumageColors, keyResId)
                                testNoDuplicates(tailLengths, keyResId)
                                testNoDuplicates(totalLengths, keyResId)

                                testSortOrder(billColors, keyResId)
                                testSortOrder(billLengths, keyResId)
                                testSortOrder(plumageColors, keyResId)
                                testSortOrder(tailLengths, keyResId)
                                testSortOrder(totalLengths, keyResId)

                                billColors.clear()
                                billLengths.clear()
                                plumageColors.clear()
                                tailLengths.clear()
                                totalLengths.clear()
                            }
                            else -> {}
                        }
                    }
                    // Within one key, values must appear in this order: total length, plumage
                    // color, bill length, bill color, tail length. Each check below requires that
                    // no later kind has been seen yet in the current key.
                    XmlPullParser.START_TAG -> {
                        val name = keyParser.getName()
                        val element = ElementStack.Element.valueOf(name)
                        when (element) {
                            // Resolves to 0 when the KeyResId attribute is missing.
                            ElementStack.Element.Key ->
                                keyResId = keyParser.getAttributeResourceValue(
                                    null,
                                    Attributes.KEY_RES_ID,
                                    0
                                )
                            ElementStack.Element.BillColorValue -> {
                                assertTrue(
                                    "Tail length values are not sorted before bill color " +
                                            "values in key ${getResName(keyResId)}.",
                                    tailLengths.isEmpty()
                                )
                                keyParser.getAttributeValue(null, Attributes.COLOR).let {
                                    billColors.add(BillColor.valueOf(it))
                                }
                            }
                            ElementStack.Element.PlumageColorValue -> {
                                keyParser.getAttributeValue(null, Attributes.COLOR).let {
                                    plumageColors.add(PlumageColor.valueOf(it))
                                    assertTrue(
                                        "Bill length, bill color and tail length values are " +
                                                "not sorted before plumage color values in " +
                                                "key ${getResName(keyResId)}.",
                                        billLengths.isEmpty() &&
                                                billColors.isEmpty() &&
                                                tailLengths.isEmpty()
                                    )
                                }
                            }
                            ElementStack.Element.BillLengthValue -> {
                                assertTrue(
                                    "Bill color and tail length values are not sorted before " +
                                            "bill length values in key ${getResName(keyResId)}.",
                                    billColors.isEmpty() && tailLengths.isEmpty()
                                )
                                keyParser.getAttributeValue(null, Attributes.LENGTH).let {
                                    billLengths.add(BillLength.valueOf(it))
                                }
                            }
                            ElementStack.Element.TailLengthValue -> {
                                keyParser.getAttributeValue(null, Attributes.LENGTH).let {
                                    tailLengths.add(TailLength.valueOf(it))
                                }
                            }
                            ElementStack.Element.TotalLengthValue -> {
                                assertTrue(
                                    "No values are sorted before total length values in key " +
                                            "${getResName(keyResId)}.", plumageColors.isEmpty() &&
                                            billLengths.isEmpty() &&
                                            billColors.isEmpty() &&
                                            tailLengths.isEmpty()
                                )
                                keyParser.getAttributeValue(null, Attributes.LENGTH).let {
                                    totalLengths.add(TotalLength.valueOf(it))
                                }
                            }
                            else -> {}
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Reports parser errors and unknown tag or enum names as a test failure carrying the
            // exception message.
            val message = String.format(
                "Parsing of keys failed with exception: %s",
                e.message
            )
            fail(message)
        }
    }

    /**
     * All referenced keys should contain all values exactly once. If a child contains a criterion
     * group, it should not be present in the parent, and vice versa.
     */
    @Test
    fun testReferencedKeysContainAllValuesExactlyOnce() {
        // Only keys that some entity references are checked.
        keys.keys.filter {
            // As we cannot do positive test for IDs which not are connected from an entity, make a
            // slight modification of the test subject.
            keyIsReferencedFromEntities(it)
        }.forEach {
            keys[it]?.let { key ->
                val resName = resources.getResourceEntryName(it)
                // This is null when the parent id is not a key in the map. The parent is then
                // treated as having no values.
                val parentKey = keys[key.parentResId]

                // xor requires values in exactly one of the key and its parent. Having values in
                // both fails, and so does having them in neither. Only the direct parent is
                // consulted.
                assertTrue(
                    "The key $resName contains total length values exactly once, either in itself " +
                            "or in a parent key.",
                    key.totalLengthValues.isNotEmpty() xor (parentKey?.totalLengthValues?.isNotEmpty() ?: false)
                )

                assertTrue(
                    "The key $resName contains plumage color values exactly once, either in " +
                            "itself or in a parent key.",
                    (key.plumageColorValues.isNotEmpty()) xor (parentKey?.plumageColorValues?.isNotEmpty() ?: false)
                )

                assertTrue(
                    "The key $resName contains bill length values exactly once, either in itself " +
                            "or in a parent key.",
                    key.billLengthValues.isNotEmpty() xor (parentKey?.billLengthValues?.isNotEmpty() ?: false)
                )

                assertTrue(
                    "The key $resName contains bill color values exactly once, either in itself " +
                            "or in a parent key.",
                    key.billColorValues.isNotEmpty() xor (parentKey?.billColorValues?.isNotEmpty() ?: false)
                )

                assertTrue(
                    "The key $resName contains tail length values exactly once, either in itself " +
                            "or in a parent key.",
                    key.tailLengthValues.isNotEmpty() xor (parentKey?.tailLengthValues?.isNotEmpty() ?: false)
                )
            } ?: fail("Found a key that is null. This should never happen.")
        }
    }

    // endregion
}
