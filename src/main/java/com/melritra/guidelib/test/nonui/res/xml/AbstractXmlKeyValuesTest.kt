/*
 * Checks the key values attached to each entity's key resources. setUp loads the entities and the
 * keys map. testKeyValues walks each entity's detail and key ids, looks up each Key, and runs five
 * checks, labelling failures with the resource entry name. Total-length values are recomputed from
 * the detail's length range and must match the key's map or its parent's. The plumage, bill and
 * tail maps are range-checked, and an empty map falls back to the parent key's map.
 */
package com.melritra.guidelib.test.nonui.res.xml

import com.melritra.guidelib.common.model.MinMax
import com.melritra.guidelib.key.model.BillColor
import com.melritra.guidelib.key.model.BillLength
import com.melritra.guidelib.key.model.Key
import com.melritra.guidelib.key.model.PlumageColor
import com.melritra.guidelib.key.model.TailLength
import com.melritra.guidelib.key.model.TotalLength
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.test.common.AbstractGuideTest
import java.util.EnumMap
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

abstract class AbstractXmlKeyValuesTest : AbstractGuideTest() {
    companion object {
        /**
         * These are the inclusive bounds of each value scale. Every scale starts at MIN_VALUE.
         */
        private const val MIN_VALUE = 1
        private const val MAX_PLUMAGE_COLOR_VALUE = 3
        private const val MAX_BILL_LENGTH_VALUE = 2
        private const val MAX_BILL_COLOR_VALUE = 2
        private const val MAX_TAIL_LENGTH_VALUE = 2
    }

    private lateinit var entities: List<Entity>
    private lateinit var keys: Map<Int, Key>

    @Before
    fun setUp() {
        entities = testHelper.getEntities()
        keys = testHelper.getKeys()
    }

    @Test
    fun testKeyValues() {
        entities.forEach {
            // The detail is fetched for every entity, even one with no key ids.
            testHelper.getDetail(it).let { detail ->
                it.keyResIds?.let {
                    it.forEach {
                        // A missing key reaches run. Otherwise the inner chain ends in a Unit
                        // call, which is non-null.
                        keys[it]?.let { key ->
                            resources.getResourceEntryName(it).let { entry ->
                                testTotalLengthValues(key, entry, detail.length ?: MinMax())
                                testPlumageColorValues(key, entry)
                                testBillLengthValues(key, entry)
                                testBillColorValues(key, entry)
                                testTailLengthValues(key, entry)
                            }
                        } ?: run {
                            fail("Found a key that is null. This should never happen.")
                        }
                    }
                }
            }
        }
    }

    private fun testTotalLengthValues(key: Key, keyResIdName: String, length: MinMax) {
        // Full overlap gives 3, partial overlap 2 or 3, direct neighbours of a match 1.
        fun getExpectedLengthValues(range: MinMax): Map<TotalLength, Int> =
            EnumMap<TotalLength, Int>(TotalLength::class.java).apply {
                // In the first pass, the first matching case wins. Categories that match no case
                // stay absent, which the second pass relies on.
                TotalLength.values().forEach {
                    when {
                        // Covering the whole category, or lying entirely inside it, gives 3. A
                        // zero-width range that touches a category edge is caught by the second
                        // case, so the later divisions never divide by zero when the category's
                        // min is at most its max.
                        range.min <= it.min && range.max >= it.max -> put(it, 3)
                        range.min >= it.min && range.max <= it.max -> put(it, 3)
                        // Here the range overlaps the category's lower edge. The value depends on
                        // the share of the range at or above it.min. For example, range 10–30 with
                        // category 28–40 gives 2/20 = 0.1, so the value is 2.
                        range.min <= it.min && range.max >= it.min -> {
                            val value = if ((range.max - it.min) / (range.max - range.min) >= .25) {
                                3
                            } else {
                                2
                            }
                            put(it, value)
                        }
                        // This is the mirror case at the category's upper edge, using the share of
                        // the range at or below it.max.
                        range.min <= it.max && range.max >= it.max -> {
                            val value = if ((it.max - range.min) / (range.max - range.min) >= .25) {
                                3
                            } else {
                                2
                            }
                            put(it, value)
                        }
                    }
                }
                // In the second pass, each unset category other than NOT_SELECTED becomes 1 when a
                // neighbour holds 2 or 3. Neighbours holding 1 are ignored, so 1s set during this
                // pass do not spread further. For example, S=3 with XS unset gives XS=1.
                TotalLength.values().filter { TotalLength.NOT_SELECTED != it && get(it) == null }.forEach {
                    when (it) {
                        // XS and XXL sit at the ends of the scale, so each looks only at its
                        // single inner neighbour.
                        TotalLength.XS -> {
                            val sTotalLengthValue = get(TotalLength.S)
                            if (sTotalLengthValue == null || sTotalLengthValue == 1) {
                                return@forEach
                            }

                            put(it, 1)
                        }
                        TotalLength.XXL -> {
                            val xlTotalLengthValue = get(TotalLength.XL)
                            if (xlTotalLengthValue == null || xlTotalLengthValue == 1) {
                                return@forEach
                            }

                            put(it, 1)
                        }
                        else -> {
                            // Neighbours are the constants declared directly before and after this
                            // one.
                            val prevTotalLengthValue = get(TotalLength.values()[it.ordinal - 1])
                            val nextTotalLengthValue = get(TotalLength.values()[it.ordinal + 1])
                            if (((prevTotalLengthValue == null || prevTotalLengthValue == 1)
                                        && (nextTotalLengthValue == null || nextTotalLengthValue == 1))) {
                                return@forEach
                            }

                            put(it, 1)
                        }
                    }
                }
            }

        assertTrue(
            "The total length values of key with keyResId $keyResIdName are expected.",
            getExpectedLengthValues(length).let {
                // If there is no parent key, the second comparison is against null, so only the
                // key's own map can match.
                it == key.totalLengthValues || it == keys[key.parentResId]?.totalLengthValues
            }
        )
    }

    private fun testPlumageColorValues(key: Key, keyResIdName: String) {
        // Fall back to the parent key's values when this key has none.
        val plumageColorValues: Map<PlumageColor, Int> = key.plumageColorValues.let {
            // When there is no parent, the empty map is kept. Its count of 3s is then 0, so the
            // check at the end fails.
            if (it.isEmpty()) keys[key.parentResId]?.plumageColorValues ?: it else it
        }

        plumageColorValues.values.forEach {
            assertNotNull(
                "The key with res id $keyResIdName does not contain any null plumage color values.",
                it
            )
            assertTrue(
                "The key with res id $keyResIdName contains only 1, 2 or 3 for plumage color values.",
                it in MIN_VALUE..MAX_PLUMAGE_COLOR_VALUE
            )
        }

        // Between one and three colours must carry the top value 3.
        plumageColorValues.filterValues { it == MAX_PLUMAGE_COLOR_VALUE }.size.let {
            assertTrue(
                "The key with res id $keyResIdName contains 1-3 plumage colors with value $MAX_PLUMAGE_COLOR_VALUE.",
                it in 1..3
            )
        }
    }

    private fun testBillLengthValues(key: Key, keyResIdName: String) {
        // Fall back to the parent key's values when this key has none.
        val billLengthValues: Map<BillLength, Int> = key.billLengthValues.let {
            // An empty map, with no parent to fall back to, passes, because this check has no
            // count rule.
            if (it.isEmpty()) keys[key.parentResId]?.billLengthValues ?: it else it
        }

        billLengthValues.values.forEach {
            assertNotNull(
                "The key with res id $keyResIdName does not contain any null bill length values.",
                it
            )
            assertTrue(
                "The key with res id $keyResIdName contains only 1 or 2 for bill length values.",
                it in MIN_VALUE..MAX_BILL_LENGTH_VALUE
            )
        }
    }

    private fun testBillColorValues(key: Key, keyResIdName: String) {
        // Fall back to the parent key's values when this key has none.
        val billColorValues: Map<BillColor, Int> = key.billColorValues.let {
            if (it.isEmpty()) keys[key.parentResId]?.billColorValues ?: it else it
        }

        billColorValues.values.forEach {
            assertNotNull(
                "The key with res id $keyResIdName does not contain any null bill color values.",
                it
            )
            assertTrue(
                "The key with res id $keyResIdName contains only 1 or 2 for bill color values.",
                it in MIN_VALUE..MAX_BILL_COLOR_VALUE
            )
        }

        // Between one and three bill colours must carry the top value 2.
        billColorValues.filterValues { it == MAX_BILL_COLOR_VALUE }.size.let {
            assertTrue(
                "The key with res id $keyResIdName contains 1-3 bill colors with value $MAX_BILL_COLOR_VALUE.",
                it in 1..3
            )
        }
    }

    private fun testTailLengthValues(key: Key, keyResIdName: String) {
        // Fall back to the parent key's values when this key has none.
        val tailLengthValues: Map<TailLength, Int> = key.tailLengthValues.let {
            // As with bill length, only the value range is checked, so an empty map passes.
            if (it.isEmpty()) keys[key.parentResId]?.tailLengthValues ?: it else it
        }

        tailLengthValues.values.forEach {
            assertNotNull(
                "The key with res id $keyResIdName does not contain any null tail length values.",
                it
            )
            assertTrue(
                "The key with res id $keyResIdName contains only 1 or 2 for tail length values.",
                it in MIN_VALUE..MAX_TAIL_LENGTH_VALUE
            )
        }
    }
}
