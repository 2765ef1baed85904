/*
 * Checks how ImageKeyTool turns classifier categories into entities' key values, and how it maps a
 * label to a name.
 */
package com.melritra.guide.birdlist.activity

import com.melritra.guidelib.common.model.Translated.Language
import com.melritra.guidelib.main.model.Entity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.tensorflow.lite.support.label.Category

class ImageKeyToolTest {
    /**
     * Only the Latin name is set, since these entities are matched on it.
     */
    private fun entity(latin: String) = Entity().apply { setName(Language.la, latin) }

    @Test
    fun scoresMappedNamesFromTheMinimumAndResetsEarlierScores() {
        val linnet = entity("Linaria cannabina")
        val chaffinch = entity("Fringilla coelebs")
        val bullfinch = entity("Pyrrhula pyrrhula")
        val goldfinch = entity("Carduelis carduelis")
        // The bullfinch starts scored so the test can show that a later call clears entities
        // absent from its categories.
        bullfinch.keyValue = 0.7f
        bullfinch.keyTypeStringRes = 1
        ImageKeyTool.setKeyValues(
            listOf(
                Category("Carduelis cannabina", 0.6f), // the model's older name of the linnet
                Category("Fringilla coelebs", ImageKeyTool.MIN_SCORE),
                Category("Carduelis carduelis", 0.0009f) // below the minimum
            ),
            listOf(linnet, chaffinch, bullfinch, goldfinch)
        )
        // The label's older name still reaches the linnet through the mapping.
        assertEquals(0.6f, linnet.keyValue)
        // A score equal to MIN_SCORE is kept, so the minimum is inclusive.
        assertEquals(ImageKeyTool.MIN_SCORE, chaffinch.keyValue)
        // The label matches, but 0.0009 is below MIN_SCORE, so the score ends at 0.
        assertEquals(0f, goldfinch.keyValue)
        // Absent from this result: the earlier score and key type are gone.
        assertEquals(0f, bullfinch.keyValue)
        assertEquals(0, bullfinch.keyTypeStringRes)
    }

    @Test
    fun iocNameIsTheLabelsFirstTwoWordsMapped() {
        // Words after the first two are dropped before mapping, which here moves the genus from
        // Anas to Spatula.
        assertEquals("Spatula clypeata", ImageKeyTool.getIocName("Anas clypeata extra"))
        assertEquals("Dendrocopos major", ImageKeyTool.getIocName("Dendrocopos major pinetorum"))
        // A one-word label comes back unchanged.
        assertEquals("background", ImageKeyTool.getIocName("background"))
    }
}
