/*
 * Orders Recordings newest first by their parsed date and puts dated recordings before undated
 * ones. It uses the default order when neither has a date or when the items are not both
 * Recordings.
 */
package com.melritra.guidelib.xeno.read.comparator

import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.xeno.model.Recording

class NewComparator : Comparator<GuideListItem> {

    override fun compare(recording1: GuideListItem, recording2: GuideListItem): Int =
            if (recording1 is Recording && recording2 is Recording) {
                val hasDate1 = !recording1.date.isNullOrEmpty()
                val hasDate2 = !recording2.date.isNullOrEmpty()

                if (hasDate1 && hasDate2) {
                    // Multiplying by -1 reverses the ascending order: times 200 and 100 give
                    // compareTo 1, which is negated to -1, so the later one sorts first.
                    GuideUtils.parseXmlDate(recording1.date).time.compareTo(GuideUtils.parseXmlDate(recording2.date).time) * -1
                } else if (hasDate1) {
                    -1
                } else if (hasDate2) {
                    1
                } else {
                    // If neither recording has a date, fall back on the default comparison
                    ComparatorHelper.defaultCompareRecordings(recording1, recording2)
                }
            } else {
                ComparatorHelper.defaultCompareListItems(recording1, recording2)
            }
}
