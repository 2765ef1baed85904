/*
 * Base dialog for the main screen that requires its host to implement MainActivityCallback.
 * onAttach checks this and stores the context, and subclasses read it through mainActivityCallback
 * or attachedContext. require throws IllegalArgumentException for other hosts, and reading either
 * property before onAttach throws UninitializedPropertyAccessException.
 */
package com.melritra.guidelib.main.dialog

import android.content.Context

import androidx.fragment.app.DialogFragment

import com.melritra.guidelib.main.activity.MainActivityCallback

open class MainDialogFragment : DialogFragment() {
    protected lateinit var mainContext: Context

    private fun onAttachToContext(context: Context) {
        require(context is MainActivityCallback) {
            "Context must implement MainActivityCallback."
        }
        mainContext = context
    }

    protected val mainActivityCallback: MainActivityCallback
        get() = attachedContext as MainActivityCallback

    protected val attachedContext: Context
        get() = mainContext

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachToContext(context)
    }
}
