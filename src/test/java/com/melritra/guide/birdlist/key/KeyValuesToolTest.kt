package com.melritra.guide.birdlist.key

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.melritra.guidelib.common.preferences.KeyEntryPreferences
import com.melritra.guidelib.key.model.BillColor
import com.melritra.guidelib.key.model.BillLength
import com.melritra.guidelib.key.model.PlumageColor
import com.melritra.guidelib.key.model.TailLength
import com.melritra.guidelib.key.model.TotalLength
import com.melritra.guidelib.key.tool.KeyValuesTool
import com.melritra.guidelib.main.model.Entity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Scores entities against the keys of the test data's keys.xml (see the comments there). */
@RunWith(RobolectricTestRunner::class)
class KeyValuesToolTest {

    private val keys = parseKeys()
    private val entry = KeyEntryPreferences(
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("key_values_test", 0)
    )

    /** Each entity's key value and key type after scoring entities holding these key ids. */
    private fun score(vararg keyResIds: List<Int>?): List<Pair<Float, Int>> {
        val entities = keyResIds.map { ids -> Entity().apply { this.keyResIds = ids?.toMutableList() } }
        KeyValuesTool(entry).setKeyValues(entities, keys)
        return entities.map { it.keyValue to it.keyTypeStringRes }
    }

    @Test
    fun lengthsScoreTheSelectedClassOfTheKeyAndItsDirectParent() {
        entry.setTotalLength(TotalLength.M)
        entry.setBillLength(BillLength.S)
        entry.setTailLength(TailLength.M)
        assertEquals(
            listOf(
                7f to 12, // key 2: bill S 2 + tail M 2, its parent's total M 3
                3f to 13, // key 3: its bill M and tail L are not selected, only the parent's 3
                7f to 12, // keys 3 and 2: the best key gives the value and the key type
                5f to 14, // key 4: total M 1 + its parent key 2's 4; key 1 above that is not added
                0f to 0   // no keys
            ),
            score(listOf(2), listOf(3), listOf(3, 2), listOf(4), null)
        )
    }

    @Test
    fun coloursScoreTheMeanOverTheSelection() {
        // Plumage: mean over the selected colours, + 1 when none of them scores 0, + 1 when no
        // unselected colour scores 3; a key without plumage values scores 0. Bill: the mean only.
        entry.setPlumageColors(setOf(PlumageColor.BLACK, PlumageColor.WHITE))
        entry.setBillColors(setOf(BillColor.BLACK, BillColor.YELLOW))
        // Parent key 1: (3 + 2) / 2 + 1 + 1 = 4.5; key 2 bill (2 + 1) / 2; key 3 has neither colour.
        assertEquals(listOf(6f to 12, 4.5f to 13), score(listOf(2), listOf(3)))

        entry.setPlumageColors(setOf(PlumageColor.WHITE, PlumageColor.BLUE))
        entry.setBillColors(setOf(BillColor.BROWN))
        // Parent: (2 + 0) / 2, BLUE scores 0 and the unselected BLACK scores 3; key 3 bill BROWN 2.
        assertEquals(listOf(1f to 12, 3f to 13), score(listOf(2), listOf(3)))
    }
}
