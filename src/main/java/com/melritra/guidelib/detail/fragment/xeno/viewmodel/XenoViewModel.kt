package com.melritra.guidelib.detail.fragment.xeno.viewmodel

import android.util.Log
import com.melritra.guidelib.R
import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.common.fragment.GuideListMessage
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.detail.activity.DetailActivityCallback
import com.melritra.guidelib.xeno.model.Recording
import com.melritra.guidelib.xeno.model.RecordingDbHelper
import com.melritra.guidelib.xeno.read.XenoReadHelper
import java.io.IOException

/**
 * Keeps the rows for the recordings tab: the recordings read from Xeno-canto, with those already
 * downloaded taken from the recording database. When there are none, or the read fails, a single
 * message row is shown instead.
 */
class XenoViewModel(
    private val callback: DetailActivityCallback,
    private val entityName: String,
    private val altNames: List<String>,
    private val exemptSubspecies: List<String>
) {

    /**
     * Read once, on the first getListItems call, which the fragment makes off the main thread.
     * Later calls only mark the downloaded recordings again.
     */
    private val readItems: List<GuideListItem> by lazy {
        try {
            val recordings = XenoReadHelper.getRecordings(callback, entityName, altNames, exemptSubspecies)
            recordings.ifEmpty {
                listOf(GuideListMessage(
                    R.drawable.ic_outline_info_white_24dp,
                    callback.activity.getString(R.string.detail_xeno_no_recordings), null))
            }
        } catch (e: IOException) {
            Log.e(TAG, "Recordings could not be read for $entityName: ${e.message}")
            // Without a connection the missing-internet message is shown instead of the error.
            if (GuideUtils.hasInternetConnection(callback.activity)) {
                listOf(GuideListMessage(
                    R.drawable.ic_outline_error_white_24dp,
                    callback.activity.getString(R.string.detail_xeno_read_error), e.message))
            } else {
                listOf(GuideListMessage(
                    R.drawable.ic_outline_warning_amber_white_24dp,
                    callback.activity.getString(R.string.common_missing_internet_message), null))
            }
        }
    }

    /**
     * A new list on each call. A downloaded recording is replaced by its database copy, whose
     * file URL is null, so it shows as downloaded and plays from the stored file.
     */
    fun getListItems(): List<GuideListItem> {
        val downloaded = RecordingDbHelper.getInstance(callback.activity).get(entityName).associateBy { it.id }
        return readItems.map { item ->
            if (item is Recording) downloaded[item.id] ?: item else item
        }
    }

    companion object {
        private const val TAG = "XenoViewModel"
    }
}
