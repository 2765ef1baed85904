/*
 * Orders Recordings by length, shortest first, with no further tie-break; items that are not both
 * Recordings follow ComparatorHelper's default rule.
 */
package com.melritra.guidelib.xeno.read.comparator

import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.xeno.model.Recording

class ShortComparator : Comparator<GuideListItem> {

    override fun compare(recording1: GuideListItem, recording2: GuideListItem): Int =
            if (recording1 is Recording && recording2 is Recording) {
                recording1.length.compareTo(recording2.length)
            } else {
                ComparatorHelper.defaultCompareListItems(recording1, recording2)
            }
}
