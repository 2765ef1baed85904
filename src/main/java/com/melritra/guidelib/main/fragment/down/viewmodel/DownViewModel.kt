/*
 * Holds the down list: entities that have stored recordings, the recordings of each expanded
 * entity, or a single message row when no entities are left. Entities are matched to recordings by
 * Latin name when filtering and when fetching or counting in RecordingDbHelper. expand and
 * collapse return row counts for the adapter to announce, while delete notifies the adapter
 * itself.
 */
package com.melritra.guidelib.main.fragment.down.viewmodel

import com.melritra.guidelib.R
import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.common.fragment.GuideListMessage
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.main.activity.MainActivityCallback
import com.melritra.guidelib.main.fragment.down.adapter.DownListAdapter
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.xeno.model.Recording
import com.melritra.guidelib.xeno.model.RecordingDbHelper
import com.melritra.guidelib.xeno.read.XenoReadHelper

class DownViewModel(private val callback: MainActivityCallback) {

    /**
     * Recordings sit directly below their expanded entity.
     */
    private val mutableItems: MutableList<GuideListItem>

    init {
        val recordingEntityNames = RecordingDbHelper
            .getInstance(callback.activity).entityNames
        val entities: List<Entity> = callback.model.getEntities { entity ->
            recordingEntityNames.contains(entity?.getName(Translated.Language.la))
        }

        this.mutableItems = ArrayList(entities.size)

        for (entity in entities) {
            // Every entity starts collapsed, so the list begins with no recording rows.
            entity.isExpanded = false
            this.mutableItems.add(entity)
        }

        // The entity count is reported before the message row can be added.
        callback.updateEligibleEntities(items.size)
        addNoRecordingsMessageItem()
    }

    private fun addNoRecordingsMessageItem() {
        if (mutableItems.isEmpty()) {
            mutableItems.add(GuideListMessage(
                R.drawable.ic_outline_info_white_24dp,
                callback.activity.getString(R.string.main_down_no_recordings), null))
        }
    }

    fun collapse(index: Int): Int {
        var guideListItemsRemoved = 0
        // The scan stops at the first row that is not a recording, or at the end of the list. With
        // nothing to remove, the result is 0.
        var indexOfItemToCollapse = index + 1

        while (indexOfItemToCollapse < mutableItems.size
            && mutableItems[indexOfItemToCollapse] is Recording) {
            mutableItems.removeAt(indexOfItemToCollapse)
            guideListItemsRemoved++
        }

        return guideListItemsRemoved
    }

    fun delete(recording: Recording, adapter: DownListAdapter) {
        // If deleting the recording fails, the list is left unchanged.
        if (!GuideUtils.deleteRecording(callback, recording)) return

        var indexOfRecordingToDelete = -1
        var indexOfOrphanEntity = -1

        // An entity sits above its recordings, so removing the recording first keeps the entity
        // index valid. For example, with the entity at 3 and the recording at 5, row 5 is removed
        // and then row 3.
        for ((index, guideListItem) in mutableItems.withIndex())
            if (guideListItem is Entity && guideListItem.getName(Translated.Language.la) == recording.entityName)
                indexOfOrphanEntity = index
            else if (guideListItem == recording)
                indexOfRecordingToDelete = index

        if (indexOfRecordingToDelete != -1) {
            mutableItems.removeAt(indexOfRecordingToDelete)
            adapter.notifyItemRemoved(indexOfRecordingToDelete)
        }

        // The entity row goes only once no recordings remain for its Latin name.
        if (indexOfOrphanEntity != -1
            && RecordingDbHelper.getInstance(callback.activity).count(recording.entityName) == 0L
        ) {
            mutableItems.removeAt(indexOfOrphanEntity)
            adapter.notifyItemRemoved(indexOfOrphanEntity)
        }

        // When the list becomes empty, the message row is put back at position 0.
        if (mutableItems.isEmpty()) {
            addNoRecordingsMessageItem()
            adapter.notifyItemInserted(0)
        }
    }

    fun expand(entity: Entity, index: Int): Int {
        // Get the entity's recordings from the recording database and sort them
        val recordings: List<Recording> = RecordingDbHelper
            .getInstance(callback.activity).get(entity.getName(Translated.Language.la))
        XenoReadHelper.sortRecordings(callback, recordings)

        // Add the recording names directly below the collapsed entity name
        mutableItems.addAll(index + 1, recordings)

        if (!entity.isExpanded)
            entity.isExpanded = true

        return recordings.size
    }

    /**
     * This is a read-only view of the same backing list, so the adapter sees every change made
     * here.
     */
    val items: List<GuideListItem>
        get() = mutableItems
}
