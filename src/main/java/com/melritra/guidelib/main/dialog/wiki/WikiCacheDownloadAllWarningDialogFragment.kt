/*
 * Shows a warning before the full wiki download starts. The download button closes this dialog and
 * then asks the activity to start the download; the cancel button only closes it. Nothing else is
 * downloaded or changed here.
 */
package com.melritra.guidelib.main.dialog.wiki

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melritra.guidelib.R
import com.melritra.guidelib.common.dialog.DialogTool
import com.melritra.guidelib.databinding.DialogBinding
import com.melritra.guidelib.main.dialog.MainDialogFragment

class WikiCacheDownloadAllWarningDialogFragment: MainDialogFragment() {

    private lateinit var dialogBinding: DialogBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialogBinding = DialogBinding.inflate(inflater, container, false)
        return dialogBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogTool.init(dialog)
        val binder = DialogTool.Binder(mainContext, dialogBinding)
        binder.setIcon(R.drawable.ic_outline_warning_amber_white_24dp)
        binder.setTitle(R.string.main_dialog_wiki_download_warning_title)
        binder.setMessage(R.string.main_dialog_wiki_download_warning_message)
        binder.setPrimaryButton(R.string.dialog_button_download) {
            dialog?.dismiss()
            // The dismiss comes first, so that this warning is closed before the download dialog
            // is shown.
            mainActivityCallback.downloadWiki()
        }
        binder.setSecondaryButton(R.string.dialog_button_cancel) {
            dialog?.dismiss()
        }
    }
}
