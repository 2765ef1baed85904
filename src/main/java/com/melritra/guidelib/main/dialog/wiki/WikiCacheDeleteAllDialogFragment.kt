/*
 * Asks the user to confirm, then recursively deletes the directory returned by
 * WikiCacheHelper.getWikiDir. It shows a success or error toast through the activity callback and
 * closes the dialog. Layout comes from DialogBinding in onCreateView, and the title, message and
 * buttons are wired in onViewCreated through DialogTool.Binder.
 */
package com.melritra.guidelib.main.dialog.wiki

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melritra.guidelib.R
import com.melritra.guidelib.common.dialog.DialogTool
import com.melritra.guidelib.databinding.DialogBinding
import com.melritra.guidelib.detail.helper.WikiCacheHelper
import com.melritra.guidelib.main.dialog.MainDialogFragment
import java.io.File
import kotlin.io.deleteRecursively

internal class WikiCacheDeleteAllDialogFragment : MainDialogFragment() {

    companion object {

        private const val TAG = "WikiCacheDeleteAllDialogFragment"
    }

    private lateinit var dialogBinding: DialogBinding

    private fun deleteWiki() {
        // deleteRecursively returns false if some entry could not be removed. Entries deleted
        // before the failure stay deleted.
        val deleteResult = WikiCacheHelper.getWikiDir(mainContext.applicationContext)
            .run { File(this).deleteRecursively() }
        if (deleteResult) {
            mainActivityCallback.displayToast(R.string.main_dialog_wiki_delete_all_completed)
        } else {
            mainActivityCallback.displayToast(R.string.main_dialog_wiki_delete_all_completed_error)
            // Only the failure branch is logged, and the toast tells the user either way.
            Log.e(TAG, "Unknown error. All downloaded Wikipedia pages could not be deleted.")
        }
        dialog?.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is kept so onViewCreated can hand it to the Binder.
        dialogBinding = DialogBinding.inflate(inflater, container, false)
        return dialogBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogTool.init(dialog)
        DialogTool.Binder(mainContext, dialogBinding).run {
            setIcon(R.drawable.ic_outline_delete_white_24dp)
            setTitle(R.string.main_dialog_wiki_delete_all_title)
            setMessage(R.string.main_dialog_wiki_delete_all_message)
            setPrimaryButton(R.string.dialog_button_delete) {
                // Deletion runs synchronously inside the click handler, and the dialog is
                // dismissed only after it finishes.
                deleteWiki()
            }
            setSecondaryButton(R.string.dialog_button_cancel) {
                dialog?.dismiss()
            }
        }
    }
}
