/*
 * Checks ActivityHelper's two name lookups against fixed species names, including names that give
 * empty results.
 */
package com.melritra.guide.birdlist.activity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ActivityHelperTest {
    @Test
    fun altNamesJoinEveryPairOfAName() {
        // One name can yield several alternatives, here two, in this order.
        assertEquals(
            listOf("Amblyornis macgregoriae germanus", "Amblyornis macgregoriae germana"),
            ActivityHelper.getXenoAltNames("Amblyornis germanus")
        )
        // A name with no alternatives gives an empty list.
        assertTrue(ActivityHelper.getXenoAltNames("Passer domesticus").isEmpty())
    }

    @Test
    fun exemptSubspeciesComeFromThreeWordNames() {
        // Only membership is checked, so other subspecies may also be returned.
        assertTrue("elgonensis" in ActivityHelper.getXenoExemptSubspecies("Scleroptila psilolaema"))
        assertTrue("cavernicola" in ActivityHelper.getXenoExemptSubspecies("Thamnolaea coronata"))
        // A two-word name gives no subspecies.
        assertTrue(ActivityHelper.getXenoExemptSubspecies("Scleroptila elgonensis").isEmpty())
    }
}
