/*
 * Shows the downloaded items as an expandable list in a RecyclerView, backed by a DownViewModel
 * and a DownListAdapter that share the host's mainCallback. onViewCreated builds the model and
 * adapter, reopens the entity remembered in mainCallback.state, and wires the host search view.
 * Expanding, collapsing, search picks and displayEntity all keep mainCallback.state.entity in step
 * with the open entity. A delete request from PlayDialogFragment shows a Snackbar, and the
 * recording is removed when that Snackbar is dismissed without its cancel action.
 */
package com.melritra.guidelib.main.fragment.down

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.melritra.guidelib.R
import com.melritra.guidelib.common.tool.CompatTool
import com.melritra.guidelib.databinding.MainRecyclerviewBinding
import com.melritra.guidelib.main.fragment.common.MainFragment
import com.melritra.guidelib.main.fragment.common.SearchSuggestionsAdapter
import com.melritra.guidelib.main.fragment.down.adapter.DownListAdapter
import com.melritra.guidelib.main.fragment.down.viewmodel.DownViewModel
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.xeno.dialog.PlayDialogFragment
import com.melritra.guidelib.xeno.model.Recording

class DownListFragment : MainFragment(), DownListAdapter.Listener {
    companion object {
        private const val TAG = "DownListFragment"
    }

    private lateinit var model: DownViewModel
    private lateinit var adapter: DownListAdapter

    lateinit var binding: MainRecyclerviewBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MainRecyclerviewBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The model is built before the adapter, which takes it. The search view and displayEntity
        // read model.items, so they must run after this.
        model = DownViewModel(mainCallback)
        adapter = DownListAdapter(this, mainCallback, model)
        binding.recyclerView.apply {
            setHasFixedSize(true)
            adapter = this@DownListFragment.adapter
            this.layoutManager = LinearLayoutManager(mainCallback.activity)
            setupRecyclerView(this)
        }

        mainCallback.state.entity?.let {
            // If the remembered entity is no longer in items, indexOf gives -1, and displayEntity
            // logs it and returns.
            displayEntity(binding.recyclerView, model.items.indexOf(it))
        }

        setupSearchView()
    }

    private fun setupSearchView() {
        // The suggestions are built over the current model.items, so delete calls this method
        // again to keep them in step with the list.
        val suggestionAdapter = SearchSuggestionsAdapter(mainCallback.activity, mainCallback, model.items)
        val suggestionListener = object : SearchView.OnSuggestionListener {
            override fun onSuggestionClick(position: Int): Boolean {
                displayEntity(binding.recyclerView, suggestionAdapter.getEntityIndex(position))
                // Returning false lets the SearchView carry on with its default handling of the
                // click.
                return false
            }

            override fun onSuggestionSelect(position: Int): Boolean {
                return false
            }
        }
        val textListener = object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting a query jumps to the entity of the first suggestion. A result of -1
                // is treated as no match and ignored.
                val index = suggestionAdapter.getEntityIndex(0)
                if (index != -1) {
                    displayEntity(binding.recyclerView, index)
                }
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        }
        mainCallback.setupSearchView(suggestionAdapter, suggestionListener, textListener)
    }

    override fun onRecordingClicked(recording: Recording) {
        val dialog = PlayDialogFragment.newInstance(recording)
        dialog.show(mainCallback.activity.supportFragmentManager, null)
        // The recording to delete is read back from the dialog's result bundle. A missing
        // recording is ignored.
        dialog.setFragmentResultListener(PlayDialogFragment.DELETE_REQUEST_KEY) { _, bundle ->
            val recordingResult =
                CompatTool.getParcelable(bundle, PlayDialogFragment.RECORDING_BUNDLE_KEY, Recording::class.java)
            recordingResult?.let {
                delete(it)
            }
        }
    }

    fun delete(recording: Recording) {
        val snackbar = Snackbar.make(
            binding.root,
            R.string.detail_xeno_dialog_recording_will_be_deleted,
            Snackbar.LENGTH_LONG
        )
        // The action does nothing itself. Pressing it dismisses the Snackbar with
        // DISMISS_EVENT_ACTION, and onDismissed uses that event to skip the delete.
        snackbar.setAction(R.string.dialog_button_cancel) {}
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(snackbar: Snackbar, event: Int) {
                super.onDismissed(snackbar, event)
                // Any other dismissal, such as a timeout or a swipe, performs the delete and
                // rebuilds the suggestions.
                if (event != DISMISS_EVENT_ACTION) {
                    model.delete(recording, adapter)
                    setupSearchView()
                }
            }
        })
        if (mainCallback.fab.visibility == View.VISIBLE) {
            // The Snackbar is anchored to the fab only while the fab is visible.
            snackbar.setAnchorView(R.id.fab)
        }
        snackbar.show()
    }

    override fun onEntityExpanded(entity: Entity, index: Int, lastEntity: Boolean) {
        mainCallback.state.entity = entity
        if (lastEntity) {
            // For the last entity, this scrolls to index + 1, the first row below it.
            binding.recyclerView.scrollToPosition(index + 1)
        }
    }

    override fun onEntityCollapsed() {
        mainCallback.state.entity = null
    }

    fun displayEntity(recyclerView: RecyclerView, index: Int) {
        // Out-of-range indexes, including -1 from a failed lookup, are logged and ignored.
        if (index < 0 || index >= model.items.size) {
            Log.e(TAG, "Index $index is out of bounds.")
            return
        }
        val item = model.items[index]
        if (item !is Entity) {
            Log.e(TAG, "Index $index points to an item that is not an entity.")
            return
        }
        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(index, 0)
        mainCallback.state.entity = item
        // Only a collapsed entity is expanded. The value from model.expand is the number of rows
        // inserted after index. For example, index 3 with a result of 4 notifies positions 4 to 7.
        if (!item.isExpanded) {
            adapter.notifyItemRangeInserted(
                index + 1,
                model.expand(item, index)
            )
        }
    }
}
