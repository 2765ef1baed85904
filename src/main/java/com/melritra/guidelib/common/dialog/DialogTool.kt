/*
 * Shared helpers that give the guide library's dialogs a common setup. init prepares a Dialog's
 * window, initProgress and updateProgress drive a progress-bar layout, and Binder fills the
 * generic dialog layout's header, message and buttons. initProgress should run before
 * updateProgress, because updateProgress reads the max that initProgress set.
 */
package com.melritra.guidelib.common.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.melritra.guidelib.R
import com.melritra.guidelib.databinding.DialogBinding
import com.melritra.guidelib.databinding.DialogProgressBarBinding

object DialogTool {
    private const val TAG = "DialogTool"

    /**
     * A null dialog is ignored. Otherwise the screen stays on while the dialog shows, outside
     * touches no longer cancel it, and the window background is made transparent.
     */
    fun init(dialog:Dialog?){
        if (dialog != null){
            dialog.window?.let { window ->
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } ?: run {
                Log.w(TAG, "Window is null and screen is not kept on.")
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    fun initProgress(max:Int, binding: DialogProgressBarBinding){
        val progressBar = binding.progressBar
        // A max of zero or less means the total is unknown, so the bar is made indeterminate and
        // updateProgress ignores later calls.
        if (max <= 0){
            progressBar.isIndeterminate = true
        }else{
            progressBar.isIndeterminate = false
            progressBar.max = max
        }
    }

    fun updateProgress(resources: Resources, progress: Int, binding: DialogProgressBarBinding, unit:String = "") {
        if (binding.progressBar.isIndeterminate){
            return
        }
        binding.progressBar.progress = progress
        val max = binding.progressBar.max
        // Integer percentage, rounded down, e.g. progress 3 of max 8 gives 300/8 = 37. The max > 0
        // check avoids dividing by zero.
        val percentage = if (max > 0) (progress * 100)/max else 0
        binding.progressPercentage.text = resources.getString(R.string.dialog_progress_percentage, percentage)
        binding.progressRatio.text = resources.getString(R.string.dialog_progress_ratio, progress, max, unit)
    }

    /**
     * Wraps one inflated DialogBinding and writes straight into its views. The message and buttons
     * are made visible only when set, so unset ones keep the layout's own visibility.
     */
    class Binder(val context:Context, val binding: DialogBinding){

        fun setIcon(@DrawableRes icon: Int) {
            // The icon sits at the start of the title text. Zero for the other sides leaves them
            // empty.
            binding.title.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        }

        fun setMessage(@StringRes message: Int) {
            binding.message.setText(message)
            binding.message.visibility = View.VISIBLE
        }

        fun setTitle(@StringRes title: Int) {
            binding.title.setText(title)
        }

        fun setIcon(icon: Drawable) {
            binding.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }

        fun setTitle(title: CharSequence) {
            binding.title.text = title
        }

        fun setMessage(message: String) {
            binding.message.text = message
            binding.message.visibility = View.VISIBLE
        }

        fun setPrimaryButton(@StringRes caption:Int, onClick:() -> Unit){
            with(binding.primary){
                setText(caption)
                setOnClickListener { onClick() }
                setBackground(ContextCompat.getDrawable(context, R.drawable.clickable_background_dialog))
                visibility = View.VISIBLE
            }
        }

        fun setSecondaryButton(@StringRes caption:Int, onClick:() -> Unit){
            with(binding.secondary){
                setText(caption)
                setOnClickListener { onClick() }
                setBackground(ContextCompat.getDrawable(context, R.drawable.clickable_background_dialog))
                visibility = View.VISIBLE
            }
        }
    }
}
