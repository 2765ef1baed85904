/*
 * Flattens groups and their entities into one list for a RecyclerView. The list starts with only
 * the groups, all collapsed, and a group's entities are spliced in right after it when it expands.
 * listItems is the single source for item count, view types and binding, and each insert or
 * removal is followed by a notifyItemRange call with the same start and count. Expansion comes
 * either from a tap on a GroupViewHolder through onGroupClicked, which also tells the
 * ExpandCollapseListener, or from expandGroup, which does not.
 */
package com.melritra.guidelib.main.fragment.group.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melritra.guidelib.R
import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.databinding.MainListEntityBinding
import com.melritra.guidelib.databinding.MainListGroupBinding
import com.melritra.guidelib.main.activity.MainActivityCallback
import com.melritra.guidelib.main.fragment.common.adapter.EntityViewHolder
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Group

class GroupListAdapter(private val mainCallback: MainActivityCallback, groups: List<Group>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	//--------------------------------------------------------------------------------
	// Define the member variables of this class.
	//--------------------------------------------------------------------------------

	companion object {
		private const val TAG = "GroupListAdapter"
		/**
		 * Spaced en dash placed between taxonomy names in a group's label.
		 */
		private const val TAXONOMY_SEPARATOR = " \u2013 "
	}

	/**
	 * Holds Group rows, each followed by its entities in order while it is expanded. A collapsed
	 * group has none of its entities in the list.
	 */
	private val listItems: MutableList<GuideListItem>
	private var expandCollapseListener: ExpandCollapseListener? = null

	//--------------------------------------------------------------------------------
	// Methods for manipulating the list items.
	//--------------------------------------------------------------------------------

	private fun collapseListItems(index: Int, count: Int) {
		// Clearing the subList removes count rows starting at index in one step. These are taken
		// to be the group's entities directly after it.
		listItems.subList(index, index + count).clear()
	}

	private fun expandListItems(index: Int, group: Group) {
		for (i in 0 until group.numberOfEntities) {
			// Inserting at index + i keeps group order. For example, a group at 3 with 2 entities
			// puts them at 4 and 5 and shifts every later row down by 2.
			listItems.add(index + i, group.getEntity(i))
		}
	}

	fun onGroupClicked(position: Int) {
		// Entity rows are not Group, so they are logged and ignored.
		val group = listItems[position] as? Group
		if (group == null) {
			Log.e(TAG, "No group found for position $position.")
			return
		}

		group.isExpanded = !group.isExpanded
		// Computed before any rows are inserted. For example, with 5 rows a click at position 4
		// gives true.
		val lastGroup = position + 1 == listItems.size
		if (group.isExpanded) {
			expandListItems(position + 1, group)
			notifyItemRangeInserted(position + 1, group.numberOfEntities)
			expandCollapseListener?.onGroupExpanded(group, position, lastGroup)
		} else {
			collapseListItems(position + 1, group.numberOfEntities)
			notifyItemRangeRemoved(position + 1, group.numberOfEntities)
			expandCollapseListener?.onGroupCollapsed()
		}
	}

	fun expandGroup(entity: Entity?): Int {
		for ((index, listItem) in listItems.withIndex()) {
			if (listItem is Group) {
				// An expanded group is skipped because its entities follow it as Entity items and
				// are matched in the next branch.
				if (listItem.isExpanded) { continue }
				val entityIndex = listItem.getEntityIndex(entity)
				if (entityIndex != -1) {
					listItem.isExpanded = true
					expandListItems(index + 1, listItem)
					notifyItemRangeInserted(index + 1, listItem.numberOfEntities)
					// Returning right after the insert stops the loop before it walks the changed
					// list. For example, a group at index 2 whose entity is its fourth
					// (entityIndex 3) gives position 6.
					return index + 1 + entityIndex
				}
			} else if (listItem is Entity) {
				if (listItem == entity) {
					return index
				}
			}
		}
		return RecyclerView.NO_POSITION
	}

	//--------------------------------------------------------------------------------
	// Standard Android methods for displaying the recycler view.
	//--------------------------------------------------------------------------------

	override fun getItemCount(): Int { return listItems.size }

	/**
	 * The ItemType ordinal serves as the view type, and onCreateViewHolder turns it back into a
	 * layout.
	 */
	override fun getItemViewType(position: Int): Int { return listItems[position].itemType.ordinal }

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// Both languages are read on every bind, so changed preferences apply whenever rows
		// rebind.
		val altNameLang = mainCallback.guidePreferences.settings.altNameLang
		val mainNameLang = mainCallback.guidePreferences.settings.mainNameLang
		val listItem = listItems[position]
		if (listItem is Group) {
			if (holder is GroupViewHolder) {
				val name = StringBuilder()
				val altName = StringBuilder()
				val iterator = listItem.getTaxonomyResIdsIterator()
				while (iterator.hasNext()) {
					// Ids with no entry in the taxonomy map add nothing to either name.
					val taxonomy = mainCallback.model.taxonomies[iterator.next()]
					if (taxonomy != null) {
						name.append(taxonomy.getName(mainNameLang))
						altName.append(taxonomy.getName(altNameLang))
						if (iterator.hasNext()) {
							name.append(TAXONOMY_SEPARATOR)
							altName.append(TAXONOMY_SEPARATOR)
						}
					}
				}
				holder.bind(name.toString(), altName.toString())
			}
		} else if (listItem is Entity) {
			if (holder is EntityViewHolder) {
				holder.bind(listItem, mainNameLang, altNameLang)
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return if (viewType == GuideListItem.ItemType.GROUP.ordinal) {
			val binding = MainListGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false)
			// The lambda sends the clicked holder's position back to onGroupClicked.
			GroupViewHolder(binding) { onGroupClicked(it) }
		} else if (viewType == GuideListItem.ItemType.ENTITY.ordinal) {
			val binding = MainListEntityBinding.inflate(LayoutInflater.from(parent.context), parent, false)
			// Entity rows get the pale clickable background, which sets them apart from group
			// rows.
			binding.root.background = ContextCompat.getDrawable(mainCallback.activity, R.drawable.clickable_background_tile_pale)
			EntityViewHolder(binding, mainCallback, null)
		} else {
			// Any ordinal other than GROUP or ENTITY is rejected.
			throw IllegalArgumentException("Unexpected view type ordinal: $viewType.")
		}
	}

	//--------------------------------------------------------------------------------
	// Define the ExpandCollapseListener for this adapter.
	//--------------------------------------------------------------------------------

	fun setExpandCollapseListener(listener: ExpandCollapseListener?) {
		// Passing null removes the listener, and later expands and collapses then notify no one.
		expandCollapseListener = listener
	}

	interface ExpandCollapseListener {
		fun onGroupExpanded(group: Group?, position: Int, lastGroup: Boolean)
		fun onGroupCollapsed()
	}

	//--------------------------------------------------------------------------------
	// Define the constructor for this class.
	//--------------------------------------------------------------------------------

	init {
		// Generate the list of list items.
		listItems = ArrayList(groups.size)
		for (group in groups) {
			// Group objects come from the shared model and may keep isExpanded from an earlier
			// adapter. A leftover true would make expandGroup skip the group and make the first
			// tap collapse rows that were never inserted.
			group.isExpanded = false
			listItems.add(group)
		}
	}
}
