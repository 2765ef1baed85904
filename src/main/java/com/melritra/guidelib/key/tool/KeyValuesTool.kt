package com.melritra.guidelib.key.tool

import com.melritra.guidelib.common.preferences.KeyEntryPreferences
import com.melritra.guidelib.key.model.Key
import com.melritra.guidelib.key.model.PlumageColor
import com.melritra.guidelib.main.model.Entity

/**
 * Computes key values of entities from the key entry criteria.
 *
 * @param keyEntryPreferences Filtered preferences.
 */
class KeyValuesTool(keyEntryPreferences: KeyEntryPreferences) {

    private val keyEntryTotalLength = keyEntryPreferences.totalLength
    private val keyEntryPlumageColors = keyEntryPreferences.plumageColors
    private val keyEntryBillLength = keyEntryPreferences.billLength
    private val keyEntryBillColors = keyEntryPreferences.billColors
    private val keyEntryTailLength = keyEntryPreferences.tailLength

    /**
     * Gets the value of the bill color criteria.
     * @param key Key to get value of.
     * @return The value of the bill color criteria.
     */
    private fun getBillColorValue(key: Key): Float {
        // Mean of the key's values over the selected colors, e.g. values 3 and 1 give 2.0; no
        // selection gives 0.
        return if (keyEntryBillColors.isEmpty()) 0f else {
            var value = 0
            for (color in keyEntryBillColors) {
                value += key.getBillColorValue(color)
            }
            value.toFloat() / keyEntryBillColors.size
        }
    }

    /**
     * Gets the value of a key.
     * @param key Key to get value of.
     * @return The value of a key.
     */
    private fun getKeyValue(key: Key): Float {
        // Sum of the five criteria; unselected color criteria contribute 0.
        return key.getTotalLengthValue(keyEntryTotalLength) + getPlumageColorValue(key) +
                key.getBillLengthValue(keyEntryBillLength) + getBillColorValue(key) +
                key.getTailLengthValue(keyEntryTailLength)
    }

    /**
     * Gets the value of the plumage color criteria.
     * @param key Key to get value of.
     * @return The value of the plumage color criteria.
     */
    private fun getPlumageColorValue(key: Key): Float {
        return if (keyEntryPlumageColors.isEmpty() || key.plumageColorValues.isEmpty()) 0f
        else {
            var value = 0
            // Penalty and bonus start at 1 and each drops to 0 at most once.
            var penalty = 1
            var bonus = 1
            for (color in PlumageColor.values()) {
                val colorValue = key.getPlumageColorValue(color)
                if (keyEntryPlumageColors.contains(color)) {
                    // A selected color scored 0 adds nothing yet still counts in the divisor.
                    if (colorValue == 0) penalty = 0
                    else value += colorValue
                } else if (colorValue == 3) bonus = 0
            }
            // E.g. two selected colors scored 3 and 2, none scored 0, no unselected color at 3:
            // 5/2 + 1 + 1 = 4.5.
            value.toFloat() / keyEntryPlumageColors.size + penalty + bonus
        }
    }

    /**
     * Sets the key value and key type of each entity from its best matching key.
     * @param entities Filtered entities.
     * @param keys All keys.
     */
    fun setKeyValues(entities: List<Entity>, keys: Map<Int, Key>) {
        for (entity in entities) {
            // keyTypeStringRes is written only when a key beats the running best, so with no
            // positive total it keeps its previous value.
            entity.keyValue = 0f
            val keyResIds = entity.keyResIds
            if (keyResIds != null) {
                for (keyResId in keyResIds) {
                    val key = keys[keyResId]
                    if (key != null) {
                        // Only the direct parent is added; its own parent is not followed.
                        val parentKey = keys[key.parentResId]
                        var totalKeyValue = getKeyValue(key)
                        if (parentKey != null) {
                            totalKeyValue += getKeyValue(parentKey)
                        }
                        // Strict comparison keeps the earliest key on a tie.
                        if (totalKeyValue > entity.keyValue) {
                            entity.keyValue = totalKeyValue
                            entity.keyTypeStringRes = key.keyTypeStringRes
                        }
                    }
                }
            }
        }
    }
}
