/*
 * Downloads one recording on a worker thread while a dialog shows the recording's title and
 * message, a progress bar and a cancel button. The recording comes from the arguments set by
 * newInstance. onCreate makes the download directory, onCreateView and onViewCreated build the
 * dialog, and onStart starts the download. The worker reads the shared cancelled flag through
 * isCancelled and posts progress through the main-looper handler. Every ending goes through
 * cancel, and a successful download also sets a result under SUCCESS_REQUEST_KEY.
 */
package com.melritra.guidelib.detail.fragment.xeno.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.setFragmentResult
import com.melritra.guidelib.R
import com.melritra.guidelib.common.dialog.DialogTool
import com.melritra.guidelib.databinding.DialogBinding
import com.melritra.guidelib.databinding.DialogProgressBarBinding
import com.melritra.guidelib.xeno.dialog.XenoDialogFragment
import com.melritra.guidelib.xeno.download.XenoDownloadCallback
import com.melritra.guidelib.xeno.download.XenoDownloadHelper
import com.melritra.guidelib.xeno.download.XenoDownloadResult
import com.melritra.guidelib.xeno.model.Recording
import java.io.File

class XenoCacheDownloadDialogFragment : XenoDialogFragment() {

  internal var cancelled = false

  internal lateinit var progressBinding: DialogProgressBarBinding

  private lateinit var dialogBinding: DialogBinding

  internal val handler = Handler(Looper.getMainLooper())

  /**
   * Sets cancelled so the download's isCancelled returns true and onStop does not cancel a second
   * time. The toast is posted to the main looper because the worker thread also calls this method.
   * dismissAllowingStateLoss still dismisses after the state has been saved.
   */
  private fun cancel(@StringRes textRes: Int) {
    handler.post {
      activityCallback.displayToast(textRes)
    }
    cancelled = true
    dismissAllowingStateLoss()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // mkdirs also returns false when the directory already exists, so a failure here is only
    // logged.
    if (!File(XenoDownloadHelper.getDir(activityCallback.activity.applicationContext)).mkdirs()) {
      Log.i(TAG, "Mkdirs failed, probably because the directory is already created and nothing to worry about.")
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val binding = DialogBinding.inflate(inflater, container, false)
    binding.content.visibility = View.VISIBLE
    progressBinding = DialogProgressBarBinding.inflate(inflater, binding.content, true)
    dialogBinding = binding
    return binding.root
  }

  override fun onStart() {
    super.onStart()
    val recording = getRecording()
    // Resources are read on the main thread before the worker starts, because
    // Fragment.getResources throws once the fragment is detached.
    val resources = resources
    Thread {
      val result = XenoDownloadHelper.downloadRecording(recording, activityCallback.activity, object : XenoDownloadCallback {
        override fun incrementProgress(new: Int) {
          handler.post {
            // Integer division, so a value of 5,000,000 gives 4882.
            val newInKb = new / ONE_KB
            DialogTool.updateProgress(resources, newInKb, progressBinding)
          }
        }

        override fun initProgress(max: Int) {
          handler.post {
            val maxInKb = max / ONE_KB
            DialogTool.initProgress(maxInKb, progressBinding)
          }
        }

        override fun isCancelled() = cancelled
      })
      if (result == XenoDownloadResult.SUCCESS) {
        setFragmentResult(SUCCESS_REQUEST_KEY, Bundle.EMPTY)
      }
      // Every result, success included, ends in cancel, which shows the result's message and
      // dismisses the dialog.
      cancel(result.messageRes)
    }.start()
  }

  override fun onStop() {
    super.onStop()
    // Leaving the screen during a download cancels it with the cancelled message. Once cancel has
    // run, the flag prevents a second toast here.
    if (!cancelled) {
      cancel(R.string.detail_xeno_dialog_download_cancelled)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    DialogTool.init(dialog)
    DialogTool.Binder(activityCallback.activity, dialogBinding).run {
      setIcon(R.drawable.ic_outline_download_white_24dp)
      setTitle(R.string.detail_xeno_dialog_download_title)
      setMessage("${getRecording().title}\n\n${getRecording().message}")
      setPrimaryButton(R.string.dialog_button_cancel) {
        cancel(R.string.detail_xeno_dialog_download_cancelled)
      }
    }
  }

  companion object {
    private const val TAG = "XenoCacheDownloadDlg"

    private const val ONE_KB = 1024

    /**
     * On success this key is set with an empty Bundle, so listeners learn only that the download
     * finished.
     */
    const val SUCCESS_REQUEST_KEY = "SUCCESS_REQUEST_KEY"

    fun newInstance(recording: Recording) = XenoCacheDownloadDialogFragment().also {
      setXenoDialogArguments(it, recording)
    }
  }
}
