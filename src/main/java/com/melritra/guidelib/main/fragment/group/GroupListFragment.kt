/*
 * Shows the model's groups in a recycler view where a group can be expanded to list its entities,
 * and keeps the activity's shared state entity in step with what is expanded or searched for. On
 * view creation it builds a GroupListAdapter over the groups, attaches a linear layout manager and
 * re-expands the group holding the state's current entity. It then registers a listener that
 * stores an expanded group's first entity, or clears the entity on collapse. Search suggestion
 * clicks and query submits both go through displayEntity, which has the adapter expand the
 * matching group and scrolls the found row to the top.
 */
package com.melritra.guidelib.main.fragment.group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melritra.guidelib.databinding.MainRecyclerviewBinding
import com.melritra.guidelib.main.fragment.common.MainFragment
import com.melritra.guidelib.main.fragment.common.SearchSuggestionsAdapter
import com.melritra.guidelib.main.fragment.group.adapter.GroupListAdapter
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Group

class GroupListFragment : MainFragment() {

	/**
	 * Set in onCreateView and read in onViewCreated and its listeners, so it must be inflated
	 * before onViewCreated runs.
	 */
	private lateinit var binding: MainRecyclerviewBinding

	//--------------------------------------------------------------------------------
	// Expand the group for and scroll to a specific entity.
	//--------------------------------------------------------------------------------

	private fun displayEntity(recyclerView: RecyclerView, entity: Entity?) {
		// Returns quietly when the recycler view has no GroupListAdapter attached.
		val adapter = recyclerView.adapter as? GroupListAdapter ?: return
		// expandGroup inserts the owning group's entity rows if they are not already shown and
		// returns the entity's adapter position, or NO_POSITION when no row or group contains it.
		val scrollPosition = adapter.expandGroup(entity)
		if (scrollPosition != RecyclerView.NO_POSITION) {
			val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
			layoutManager?.scrollToPositionWithOffset(scrollPosition, 0)
			// The state entity changes only when a position was found, so a failed lookup keeps
			// the previous selection.
			mainCallback.state.entity = entity
		}
	}

	//--------------------------------------------------------------------------------
	// Standard Android functions to create and start the fragment.
	//--------------------------------------------------------------------------------

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?): View {
		// attachToRoot is false because the fragment, not the inflater, adds the returned view to
		// the container.
		this.binding = MainRecyclerviewBinding.inflate(layoutInflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Data elements used by the recycler view.
		val groups = mainCallback.model.groups
		val entities = mainCallback.model.entities
		mainCallback.updateEligibleEntities(entities.size)

		// Assign the adapter and show the current entity.
		val adapter = GroupListAdapter(mainCallback, groups)
		binding.recyclerView.adapter = adapter
		binding.recyclerView.layoutManager = LinearLayoutManager(mainCallback.activity)
		setupRecyclerView(binding.recyclerView)
		// Restores the entity saved in the shared state. expandGroup never calls the
		// expand/collapse listener, so this restore does not overwrite the state entity.
		displayEntity(binding.recyclerView, mainCallback.state.entity)

		adapter.setExpandCollapseListener(object : GroupListAdapter.ExpandCollapseListener {
			override fun onGroupExpanded(group: Group?, position: Int, lastGroup: Boolean) {
				if (group == null) { return }
				// A tap on a group makes that group's first entity the current one.
				mainCallback.state.entity = group.getEntity(0)
				// When the tapped group was the final row, its new entities fall below it, so
				// scrolling to position + 1 brings the first one into view.
				if (lastGroup) {
					binding.recyclerView.scrollToPosition(position + 1)
				}
			}

			override fun onGroupCollapsed() {
				mainCallback.state.entity = null
			}
		})

		// Set up the search view and listeners for it.
		val suggestionsAdapter = SearchSuggestionsAdapter(mainCallback.activity, mainCallback, entities)
		val suggestionListener = object: SearchView.OnSuggestionListener {
			override fun onSuggestionSelect(position: Int): Boolean { return false }
			override fun onSuggestionClick(position: Int): Boolean {
				displayEntity(binding.recyclerView,
					entities[suggestionsAdapter.getEntityIndex(position)])
				return false
			}
		}
		val queryTextListener = object : SearchView.OnQueryTextListener {
			override fun onQueryTextSubmit(query: String): Boolean {
				// Submitting takes the first suggestion. An index of -1 means nothing matched, so
				// nothing is shown.
				val entityIndex = suggestionsAdapter.getEntityIndex(0)
				if (entityIndex != -1) {
					displayEntity(binding.recyclerView, entities[entityIndex])
				}
				return false
			}

			override fun onQueryTextChange(newText: String): Boolean {
				return false
			}
		}
		mainCallback.setupSearchView(suggestionsAdapter, suggestionListener, queryTextListener)
	}
}
