/*
 * Builds a new map, on each call, from the first element of every update pair to all the second
 * elements paired with it. It merges thirteen update lists held by ActivityHelper. A key that
 * repeats across lists gathers its values in list order, then in pair order within each list.
 */
package com.melritra.guide.birdlist.activity

internal object ActivityHelperAltNames {

    operator fun invoke(): HashMap<String, MutableList<String>> {
        // Sizes the map from the total pair count, which is an upper bound on the number of
        // distinct keys.
        val map = HashMap<String, MutableList<String>>(ActivityHelper.run {
            IOC_12_1_SPECIES_UPDATES.size +
                IOC_12_1_TAXONOMIC_UPDATES.size +
                IOC_12_2_SPECIES_UPDATES.size +
                IOC_12_2_SUBSPECIES_UPDATES.size +
                IOC_12_2_TAXONOMIC_UPDATES.size +
                IOC_13_1_SPECIES_UPDATES.size +
                IOC_13_1_SUBSPECIES_UPDATES.size +
                IOC_13_1_TAXONOMIC_UPDATES.size +
                IOC_13_2_SPECIES_UPDATES.size +
                IOC_13_2_TAXONOMIC_UPDATES.size +
                IOC_14_1_SPECIES_UPDATES.size +
                IOC_14_1_TAXONOMIC_UPDATES.size +
                IOC_14_1_SUBSPECIES_UPDATES.size
        })
        ActivityHelper.run {
            arrayOf(
                IOC_12_1_SPECIES_UPDATES,
                IOC_12_1_TAXONOMIC_UPDATES,
                IOC_12_2_SPECIES_UPDATES,
                IOC_12_2_SUBSPECIES_UPDATES,
                IOC_12_2_TAXONOMIC_UPDATES,
                IOC_13_1_SPECIES_UPDATES,
                IOC_13_1_SUBSPECIES_UPDATES,
                IOC_13_1_TAXONOMIC_UPDATES,
                IOC_13_2_SPECIES_UPDATES,
                IOC_13_2_TAXONOMIC_UPDATES,
                IOC_14_1_SPECIES_UPDATES,
                IOC_14_1_TAXONOMIC_UPDATES,
                IOC_14_1_SUBSPECIES_UPDATES,
            ).flatten().forEach { pair ->
                val key = pair.first
                val value = pair.second
                // A repeated key appends to its list instead of replacing it, so pairs (A, B) and
                // (A, C) give A -> [B, C]. Duplicate values are kept.
                if (map.containsKey(key)) {
                    map[key]?.add(value)
                } else {
                    map[key] = mutableListOf(value)
                }
            }
        }
        // Nothing is cached, so each call rebuilds the map from the lists.
        return map
    }
}
