/*
 * Base for the Xeno-canto dialogs. It keeps the Recording in the fragment arguments and requires
 * the host activity to implement GuideActivityCallback. setXenoDialogArguments must be called
 * before the fragment is shown so that getRecording can read the recording back. activityCallback
 * is usable only after onAttach has run.
 */
package com.melritra.guidelib.xeno.dialog

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.common.tool.CompatTool
import com.melritra.guidelib.xeno.model.Recording

/**
 * Base class that is used for Xeno-canto dialogs.
 */
public open class XenoDialogFragment: DialogFragment() {

    companion object {
        private const val RECORDING_KEY = "RECORDING_KEY"

        /**
         * Fragment arguments are kept when the fragment is recreated, so the recording survives
         * configuration changes.
         */
        fun setXenoDialogArguments(xenoDialogFragment: XenoDialogFragment, recording: Recording) {
            xenoDialogFragment.arguments = Bundle().apply {
                putParcelable(RECORDING_KEY, recording)
            }
        }
    }

    /**
     * Reads the arguments again on every call. It throws if the recording was never stored.
     */
    protected fun getRecording() = CompatTool.getParcelable(arguments, RECORDING_KEY, Recording::class.java)
        ?: throw NullPointerException("Recording must not be null, should be set in setXenoDialogArguments method.")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachToContext(context)
    }

    /**
     * An unsuitable host fails at attach time, not later when activityCallback is first used.
     */
    private fun onAttachToContext(context: Context) {
        if (context is GuideActivityCallback) {
            activityCallback = context
        } else {
            throw IllegalArgumentException("Context must implement GuideActivityCallback.")
        }
    }

    /**
     * Accessing this before onAttach throws UninitializedPropertyAccessException.
     */
    protected lateinit var activityCallback: GuideActivityCallback
}
