/*
 * Ranks Recordings by how their type matches a given word, ignoring case: an exact match comes
 * first, then a type that only contains the word, then the rest. The default order decides every
 * remaining tie.
 */
package com.melritra.guidelib.xeno.read.comparator

import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.xeno.model.Recording

class WordInTypeComparator(private val word: String) : Comparator<GuideListItem> {

    override fun compare(recording1: GuideListItem, recording2: GuideListItem): Int {
        return if (recording1 is Recording && recording2 is Recording) {
                val containsWord1 = containsWord(recording1)
                val containsWord2 = containsWord(recording2)

                if (containsWord1 && containsWord2) {
                    val equalsWord1 = equalsWord(recording1)
                    val equalsWord2 = equalsWord(recording2)

                    // Example with word "song": type "Song " trims to an exact match and goes
                    // before "call, song", which only contains the word.
                    if(equalsWord1 && !equalsWord2) {
                        return -1
                    } else if(!equalsWord1 && equalsWord2) {
                        return 1
                    }
                } else if (containsWord1) {
                    return -1
                } else if (containsWord2) {
                    return 1
                }

                // If neither or both recordings contain the word, fall back on the default comparison
                ComparatorHelper.defaultCompareRecordings(recording1, recording2)
            } else {
                ComparatorHelper.defaultCompareListItems(recording1, recording2)
            }
    }

    private fun containsWord(recording: Recording): Boolean =
            recording.type?.contains(word, ignoreCase = true) ?: false

    /**
     * Trimming drops leading and trailing spaces and control characters, meaning code points up to
     * ' ', before the case-insensitive comparison; a null type never matches.
     */
    private fun equalsWord(recording: Recording): Boolean =
            recording.type?.trim { it <= ' ' }?.equals(word, ignoreCase = true) ?: false
}
