/*
 * Shared ordering rules for the recording comparators: Recordings go before other list items, and
 * two Recordings are ordered by type, then quality, then recordist, using one locale-aware
 * collator.
 */
package com.melritra.guidelib.xeno.read.comparator

import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.xeno.model.Recording
import java.text.Collator

object ComparatorHelper {

    /**
     * Collator for the default locale, shared by every comparator here so all text fields sort by
     * the same locale rules.
     */
    val COLLATOR: Collator = Collator.getInstance()

    fun defaultCompareListItems(listItem1: GuideListItem, listItem2: GuideListItem): Int =
            if (listItem1 is Recording && listItem2 is Recording) {
                defaultCompareRecordings(listItem1, listItem2)
            } else if (listItem1 is Recording) {
                -1
            } else if (listItem2 is Recording) {
                1
            } else {
                0
            }

    /**
     * A field takes part only when both recordings have it; if either is null, the result so far
     * (0 on that path) carries over to the next field.
     */
    fun defaultCompareRecordings(recording1: Recording, recording2: Recording): Int {
        var compare = if(recording1.type != null && recording2.type != null) COLLATOR.compare(recording1.type, recording2.type) else 0

        if (compare == 0 && recording1.quality != null && recording2.quality != null) {
            compare = COLLATOR.compare(recording1.quality, recording2.quality)
        }

        if (compare == 0 && recording1.recordist != null && recording2.recordist != null) {
            compare = COLLATOR.compare(recording1.recordist, recording2.recordist)
        }

        return compare
    }
}
