/*
 * Group is an expandable list entry holding an ordered list of Entity objects. It lazily caches
 * the distinct taxonomy resource ids of those entities, and addEntity empties that cache so the
 * next iterator request rebuilds it. Equality walks both entity lists pairwise in order.
 */
package com.melritra.guidelib.main.model

import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.common.tool.GuideUtils

import java.util.LinkedHashSet

class Group() : GuideListItem {

    val entities = mutableListOf<Entity>()

    var isExpanded = false

    /**
     * LinkedHashSet drops duplicate ids and keeps first-seen order; 3 is only the initial
     * capacity.
     */
    private var taxonomyResIds = LinkedHashSet<Int>(MAX_NUM_OF_TAXONOMIES)

    override val itemType
        get() = GuideListItem.ItemType.GROUP

    /**
     * Advances both iterators together and returns true only when both lists have the same length
     * and every pair is equal under Entity.equals.
     */
    private fun compareLists(
        firstIterator: Iterator<Entity?>,
        secondIterator: Iterator<Entity?>
    ): Boolean {
        while (true) {
            if (!firstIterator.hasNext() && !secondIterator.hasNext()) {
                return true
            }
            if (firstIterator.hasNext() xor secondIterator.hasNext()) {
                return false
            } else if (firstIterator.next() != secondIterator.next()) {
                return false
            }
        }
    }

    fun addEntity(entity: Entity) {
        entities.add(entity)
        // Emptying the cache makes the next iterator call include the new entity; adding to
        // entities directly skips this step.
        taxonomyResIds.clear()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Group) {
            return false
        }
        return compareLists(
            other.entities.iterator(),
            entities.iterator()
        ) && other.isExpanded == isExpanded
    }

    fun getEntity(location: Int): Entity {
        return entities[location]
    }

    fun getEntityIndex(entity: Entity?): Int {
        return entities.indexOf(entity)
    }

    val numberOfEntities: Int get() {
        return entities.size
    }

    /**
     * Entities with taxonomy ids 5, 7, 5 yield 5 then 7.
     */
    fun getTaxonomyResIdsIterator(): Iterator<Int> {
        if (taxonomyResIds.isEmpty()) {
            entities.forEach {
                taxonomyResIds.add(it.taxonomyResId)
            }
        }
        return taxonomyResIds.iterator()
    }

    override fun hashCode(): Int {
        return GuideUtils.hashCode(
            entities,
            isExpanded
        )
    }

    companion object {
        private const val MAX_NUM_OF_TAXONOMIES = 3
    }
}
