/*
 * Collects, from eight of ActivityHelper's update lists, every second element made of three words.
 * It maps the first two words to the list of third words seen with them. The taxonomic lists are
 * left out.
 */
package com.melritra.guide.birdlist.activity

internal object ActivityHelperExemptSubspecies {

    operator fun invoke(): HashMap<String, MutableList<String>> {
        // Capacity is the total pair count, which is more than enough because not every pair
        // yields an entry.
        val map = HashMap<String, MutableList<String>>(ActivityHelper.run {
            IOC_12_1_SPECIES_UPDATES.size +
                IOC_12_2_SPECIES_UPDATES.size +
                IOC_12_2_SUBSPECIES_UPDATES.size +
                IOC_13_1_SPECIES_UPDATES.size +
                IOC_13_1_SUBSPECIES_UPDATES.size +
                IOC_13_2_SPECIES_UPDATES.size +
                IOC_14_1_SPECIES_UPDATES.size +
                IOC_14_1_SUBSPECIES_UPDATES.size
        })
        ActivityHelper.run {
            arrayOf(
                IOC_12_1_SPECIES_UPDATES,
                IOC_12_2_SPECIES_UPDATES,
                IOC_12_2_SUBSPECIES_UPDATES,
                IOC_13_1_SPECIES_UPDATES,
                IOC_13_1_SUBSPECIES_UPDATES,
                IOC_13_2_SPECIES_UPDATES,
                IOC_14_1_SPECIES_UPDATES,
                IOC_14_1_SUBSPECIES_UPDATES,
            ).flatten().forEach { pair ->
                pair.second.split(" ").let {
                    // Only names that split on single spaces into exactly three parts count. For
                    // example, "A b c" adds "c" under key "A b". Two-word names, and names with
                    // doubled spaces, are skipped.
                    if (it.size == 3) {
                        val key = it[0] + " " + it[1]
                        val value = it[2]
                        if (map.containsKey(key)) {
                            map[key]?.add(value)
                        } else {
                            map[key] = mutableListOf(value)
                        }
                    }
                }
            }
        }
        return map
    }
}
