/*
 * Shows the down list in a RecyclerView, reading every row straight from DownViewModel.items, so
 * each change to that list must be paired with a matching notify call here. A row's view type is
 * the ordinal of its item type, which selects the holder for an entity, a message or a recording.
 * Tapping an entity row toggles it: the view model inserts or removes the recording rows below it,
 * the adapter announces that range, and the Listener is told. Recording taps go straight to the
 * Listener.
 */
package com.melritra.guidelib.main.fragment.down.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melritra.guidelib.R
import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.common.fragment.GuideListItem.ItemType
import com.melritra.guidelib.common.fragment.GuideListMessage
import com.melritra.guidelib.common.fragment.MessageViewHolder
import com.melritra.guidelib.databinding.ListMessageBinding
import com.melritra.guidelib.databinding.MainListEntityBinding
import com.melritra.guidelib.databinding.XenoListItemBinding
import com.melritra.guidelib.main.activity.MainActivityCallback
import com.melritra.guidelib.main.fragment.common.adapter.EntityViewHolder
import com.melritra.guidelib.main.fragment.down.viewmodel.DownViewModel
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.xeno.adapter.RecordingViewHolder
import com.melritra.guidelib.xeno.model.Recording

/**
 * Keeps no list of its own: the row count, the view types and the row contents are read from the
 * view model on each call.
 */
class DownListAdapter(
    private val listener: Listener, private val mainCallback: MainActivityCallback,
    private val viewModel: DownViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /*=================*/
    /*    Constants    */
    /*=================*/

    companion object {
        private const val TAG = "DownListAdapter"
    }




    /*============================*/
    /*    Interface: Listener     */
    /*============================*/

    interface Listener {

        /**
         * Called after the rows are inserted. index is the entity's row, and lastEntity is true
         * when its recordings end the list.
         */
        fun onEntityExpanded(
            entity: Entity, index: Int, lastEntity: Boolean
        )

        /**
         * Called after the entity's recording rows have been removed.
         */
        fun onEntityCollapsed()

        fun onRecordingClicked(recording: Recording)
    }




    /*====================================*/
    /*    Override: RecyclerView.Adapter  */
    /*====================================*/

    override fun getItemCount(): Int {
        return viewModel.items.size
    }

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder tests against these same ItemType ordinals, so any new item type
        // needs a branch there.
        return viewModel.items[position].itemType.ordinal
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        val item = viewModel.items[position]

        // Both the item and the holder are checked, so a mismatched pair is only logged and does
        // not throw. Entities are bound with the two name languages from the current settings.
        if (item is Entity && holder is EntityViewHolder)
            holder.bind(item, mainCallback.guidePreferences.settings.mainNameLang,
                mainCallback.guidePreferences.settings.altNameLang)
        else if (item is GuideListMessage && holder is MessageViewHolder)
            holder.bindItem(item)
        else if (item is Recording && holder is RecordingViewHolder)
            holder.bindItem(item, false)
        else
            Log.e(TAG, "Unexpected list item: $item,\nand view holder: $holder.")
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
        RecyclerView.ViewHolder
    {
        // A view type with no branch here throws, because no holder could show it.
        return if (viewType == ItemType.ENTITY.ordinal)
        {
            val binding = MainListEntityBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
            binding.root.background = ContextCompat.getDrawable(
                mainCallback.activity, R.drawable.clickable_background_tile_dark)

            // The holder passes back the clicked row's index, which onEntityClicked resolves
            // against the current list.
            EntityViewHolder(binding, mainCallback) { index -> onEntityClicked(index) }
        }
        else if (viewType == ItemType.MESSAGE.ordinal)
        {
            val binding = ListMessageBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
            MessageViewHolder(binding)
        }
        else if (viewType == ItemType.RECORDING.ordinal)
        {
            val binding = XenoListItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
            binding.root.background = ContextCompat.getDrawable(
                mainCallback.activity, R.drawable.clickable_background_tile_pale)

            RecordingViewHolder(mainCallback.activity, binding) { recording ->
                listener.onRecordingClicked(recording)
            }
        }
        else throw IllegalArgumentException("Unexpected view type ordinal: $viewType.")
    }


    /**
     * Toggles the expansion of the entity at the given position, that is, adds its
     * recordings right below it or removes them again.
     */
    private fun onEntityClicked(index: Int)
    {
        // Message and recording rows, and NO_POSITION while an update is pending, give null here,
        // which is logged and ignored.
        val entity = viewModel.items.getOrNull(index) as? Entity

        if (entity == null) {
            Log.e(TAG, "No entity found for position $index.") ; return
        }


        // Update the expansion state and animate the relevant RecyclerView rows
        entity.isExpanded = !entity.isExpanded

        if (entity.isExpanded)
        {
            val insertStartIndex = index + 1
            // expand inserts the recordings at index + 1 and returns how many it added. For
            // example, an entity at row 2 with 3 recordings fills rows 3 to 5, and the range (3,
            // 3) is announced.
            val guideListItemsAdded = viewModel.expand(entity, index)
            notifyItemRangeInserted(insertStartIndex, guideListItemsAdded)

            // itemCount is read after the insertion, so the entity is the last one when its new
            // rows end the list.
            listener.onEntityExpanded( entity, index,
                insertStartIndex + guideListItemsAdded == itemCount)
        }
        else
        {
            // collapse removes the run of recording rows right after the entity and returns its
            // length, which sets the size of the range removed from index + 1.
            val guideListItemsRemoved = viewModel.collapse(index)
            notifyItemRangeRemoved(index + 1, guideListItemsRemoved)
            listener.onEntityCollapsed()
        }
    }
}
