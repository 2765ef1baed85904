/*
 * A confirmation dialog that, when Delete is pressed, removes every stored Xeno-Canto recording.
 * deleteXeno first clears the recording database and then deletes the download directory. Only if
 * the directory deletion succeeds does it reset the download index, show the success toast and
 * notify the activity. On failure it shows an error toast and stops, and by then the database rows
 * are already gone.
 */
package com.melritra.guidelib.main.dialog.xeno

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melritra.guidelib.R
import com.melritra.guidelib.common.dialog.DialogTool
import com.melritra.guidelib.databinding.DialogBinding
import com.melritra.guidelib.main.dialog.MainDialogFragment
import com.melritra.guidelib.xeno.download.XenoDownloadHelper
import com.melritra.guidelib.xeno.model.RecordingDbHelper
import java.io.File

class XenoCacheDeleteAllDialogFragment : MainDialogFragment() {

    companion object {
        private const val TAG = "XenoCacheDeleteAllDialogFragment"
    }

    /**
     * Set in onCreateView, which runs before onViewCreated reads it.
     */
    private lateinit var dialogBinding: DialogBinding

    private fun deleteXeno() {
        val dbHelper = RecordingDbHelper.getInstance(mainContext)
        dbHelper.deleteAll()

        val appContext = mainActivityCallback.activity.applicationContext
        val dir = XenoDownloadHelper.getDir(appContext)
        // deleteRecursively returns false if any file or folder could not be removed, even when
        // some of them were deleted.
        if (!File(dir).deleteRecursively()) {
            mainActivityCallback.displayToast(R.string.main_dialog_xeno_delete_all_completed_error)
            Log.e(TAG, "Unknown error. All downloaded Xeno-Canto recordings could not be deleted.")
            return
        }

        // The index goes back to 0 only after the files are gone, so later downloads start
        // counting afresh.
        mainActivityCallback.guidePreferences.usage.setXenoDownloadIndex(0)
        mainActivityCallback.displayToast(R.string.main_dialog_xeno_delete_all_completed)

        mainActivityCallback.notifyXenoCacheAllDeleted()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        dialogBinding = DialogBinding.inflate(inflater, container, false)
        return dialogBinding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        DialogTool.init(dialog)
        val dialogBinder = DialogTool.Binder(mainContext, dialogBinding)
        dialogBinder.setIcon(R.drawable.ic_outline_delete_white_24dp)
        dialogBinder.setTitle(R.string.main_dialog_xeno_delete_all_title)
        dialogBinder.setMessage(R.string.main_dialog_xeno_delete_all_message)
        dialogBinder.setPrimaryButton(R.string.dialog_button_delete) {
            // The dialog is closed before the deletion runs, and the deletion then runs on the
            // click's thread.
            dialog?.dismiss()
            deleteXeno()
        }
        dialogBinder.setSecondaryButton(R.string.dialog_button_cancel) {
            dialog?.dismiss()
        }
    }

}
