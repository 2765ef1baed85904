/*
 * Shows the guide's entities in a RecyclerView and keeps the shared selection in
 * mainCallback.state in step with it. onViewCreated picks one of three adapters and a matching
 * layout manager from the usage preferences, then scrolls back to state.entity. From then on, user
 * drags update state.entity through ScrollListener, and search suggestions or a submitted query
 * jump to an entity through displayEntity. In the key modes, state.maxKeyValue is set before the
 * key adapter is attached, because that adapter's rows read it when they bind.
 */
package com.melritra.guidelib.main.fragment.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.databinding.MainRecyclerviewBinding
import com.melritra.guidelib.key.model.BillLength
import com.melritra.guidelib.key.model.TailLength
import com.melritra.guidelib.key.model.TotalLength
import com.melritra.guidelib.main.fragment.common.MainFragment
import com.melritra.guidelib.main.fragment.common.SearchSuggestionsAdapter
import com.melritra.guidelib.main.fragment.list.adapter.EntityListAdapter
import com.melritra.guidelib.main.fragment.list.adapter.EntityListAdapterCompact
import com.melritra.guidelib.main.fragment.list.adapter.EntityListAdapterKey

class EntityListFragment : MainFragment() {

    private lateinit var binding: MainRecyclerviewBinding

    // region View management

    private fun displayEntity(recyclerView: RecyclerView, entityIndex: Int) {
        // The cast also succeeds in compact mode, since GridLayoutManager extends
        // LinearLayoutManager. Offset 0 puts the entity's row flush with the top edge.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        layoutManager?.scrollToPositionWithOffset(entityIndex, 0)
        // Recording the entity here matters because this scroll starts without a drag, so
        // ScrollListener will not update state.entity for it.
        mainCallback.state.entity = mainCallback.model.entities[entityIndex]
    }

    // Sums the weight of every key entry the user has filled in
    private fun updateMaxKeyValue() {
        val keyEntries = mainCallback.guidePreferences.keyEntry

        // Example: only total length and bill colours filled in gives 3 + 2 = 5; nothing filled in
        // leaves 0.
        var maxKeyValue = 0F
        if (keyEntries.totalLength != TotalLength.NOT_SELECTED) {
            maxKeyValue += 3F
        }
        if (keyEntries.plumageColors.isNotEmpty()) {
            maxKeyValue += 5F
        }
        if (keyEntries.billLength != BillLength.NOT_SELECTED) {
            maxKeyValue += 2F
        }
        if (keyEntries.billColors.isNotEmpty()) {
            maxKeyValue += 2F
        }
        if (keyEntries.tailLength != TailLength.NOT_SELECTED) {
            maxKeyValue += 2F
        }

        // The key adapter reads this value when each row binds, so it must be set before that
        // adapter is attached.
        mainCallback.state.maxKeyValue = maxKeyValue
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = MainRecyclerviewBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val entities = mainCallback.model.entities

        // Every entity in the model is reported as eligible here, with no filtering.
        mainCallback.updateEligibleEntities(entities.size)
        // Row content never changes the RecyclerView's own size, which lets layout skip
        // remeasuring it.
        binding.recyclerView.setHasFixedSize(true)
        setupRecyclerView(binding.recyclerView)

        // Compact is checked first, so a compact usage shows the grid even when the list mode is a
        // key mode.
        when {
            mainCallback.guidePreferences.usage.isCompact -> {
                // The same count goes to the adapter for its tile shading and to the grid as its
                // span count, so the two always agree.
                val columnCount = resources.getInteger(R.integer.main_compact_column_count)
                binding.recyclerView.adapter =
                    EntityListAdapterCompact(mainCallback, entities, columnCount)
                binding.recyclerView.layoutManager =
                    GridLayoutManager(mainCallback.activity, columnCount)
            }
            mainCallback.guidePreferences.usage.listMode == ListMode.IMAGE_KEY -> {
                // In image-key mode the maximum is fixed at 1, whatever key entries are filled in.
                mainCallback.state.maxKeyValue = 1F
                binding.recyclerView.adapter = EntityListAdapterKey(mainCallback, entities)
                binding.recyclerView.layoutManager = LinearLayoutManager(mainCallback.activity)
            }
            mainCallback.guidePreferences.usage.listMode == ListMode.KEY -> {
                updateMaxKeyValue()
                binding.recyclerView.adapter = EntityListAdapterKey(mainCallback, entities)
                binding.recyclerView.layoutManager = LinearLayoutManager(mainCallback.activity)
            }
            else -> {
                binding.recyclerView.adapter = EntityListAdapter(mainCallback, entities)
                binding.recyclerView.layoutManager = LinearLayoutManager(mainCallback.activity)
            }
        }

        // The scroll is restored only after the adapter and layout manager are set, because
        // displayEntity needs the layout manager.
        mainCallback.state.entity?.let {
            displayEntity(binding.recyclerView, it.index)
        }

        binding.recyclerView.addOnScrollListener(ScrollListener())

        val suggestionsAdapter = SearchSuggestionsAdapter(mainCallback.activity, mainCallback, entities)
        val onSuggestionListener = object : SearchView.OnSuggestionListener {
            override fun onSuggestionSelect(position: Int) = false
            // Returning false lets the SearchView go on with its default handling after the jump.
            override fun onSuggestionClick(position: Int): Boolean {
                val entityIndex = suggestionsAdapter.getEntityIndex(position)
                displayEntity(binding.recyclerView, entityIndex)
                return false
            }
        }
        val queryTextListener = object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Only the first suggestion is used; -1 is taken to mean there is nothing to jump
                // to.
                val entityIndex = suggestionsAdapter.getEntityIndex(0)
                if (entityIndex != -1) {
                    displayEntity(binding.recyclerView, entityIndex)
                }
                return false
            }
            override fun onQueryTextChange(newText: String) = false
        }
        mainCallback.setupSearchView(suggestionsAdapter, onSuggestionListener, queryTextListener)
    }

    // endregion

    // region Recyclerview scroll listener

    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        /**
         * Carries over between callbacks, so a settle that follows a drag still counts as user
         * scrolling.
         */
        var userIsScrolling = false

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // True while a finger drags and while the fling it ends in settles. Programmatic scrolls
            // start from no drag, so they never overwrite state.entity.
            userIsScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                (newState == RecyclerView.SCROLL_STATE_SETTLING && userIsScrolling)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!userIsScrolling) {
                return
            }

            // Whichever row is at the top after a user scroll becomes the current entity, so it is
            // the one restored when the view is created again.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            if (layoutManager != null) {
                mainCallback.state.entity =
                    mainCallback.model.entities[layoutManager.findFirstVisibleItemPosition()]
            }
        }
    }

    // endregion

}
