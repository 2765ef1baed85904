/*
 * Orders Recordings alphabetically by subspecies with the shared collator and puts those with a
 * non-empty subspecies before those without. Ties, and pairs where neither has one, drop to the
 * default order of type, quality and recordist.
 */
package com.melritra.guidelib.xeno.read.comparator

import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.xeno.model.Recording

class SubspeciesComparator: Comparator<GuideListItem> {

    override fun compare(recording1: GuideListItem, recording2: GuideListItem): Int {
        return if (recording1 is Recording && recording2 is Recording) {
                val hasSubspecies1 = !recording1.subspecies.isNullOrEmpty()
                val hasSubspecies2 = !recording2.subspecies.isNullOrEmpty()

                if (hasSubspecies1 && hasSubspecies2) {
                    val compare = ComparatorHelper.COLLATOR.compare(recording1.subspecies, recording2.subspecies)
                    // A collator tie on subspecies does not return here, so equal subspecies are
                    // ordered by the default fields below.
                    if(compare != 0) {
                        return compare
                    }
                } else if (hasSubspecies1) {
                    return -1
                } else if (hasSubspecies2) {
                    return 1
                }

                // If neither or both recordings have a subspecies, fall back on the default comparison
                ComparatorHelper.defaultCompareRecordings(recording1, recording2)
            } else {
                ComparatorHelper.defaultCompareListItems(recording1, recording2)
            }
    }
}
