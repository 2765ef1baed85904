/*
 * Base DialogFragment for the guide's selection dialogs. The companion's Bundle extension stores
 * an icon bitmap and a title under fixed keys, and subclasses read them back through iconArgument
 * and getTitleArgument. currentContext is set in onAttach, so subclasses can read it only after
 * attachment.
 */
package com.melritra.guidelib.common.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.melritra.guidelib.common.tool.CompatTool

open class GuideSelectDialog : DialogFragment() {
    companion object {
        private const val ICON_KEY = "ICON_KEY"
        private const val TITLE_KEY = "TITLE_KEY"

        fun Bundle.putIconAndTitle(icon:BitmapDrawable?, title:CharSequence?){
            // Only the Bitmap is stored. iconArgument later wraps it in a drawable using this
            // fragment's resources.
            putParcelable(ICON_KEY, icon?.getBitmap())
            putCharSequence(TITLE_KEY, title)
        }
    }

    protected lateinit var currentContext:Context

    // Built once from the icon bitmap stored in the arguments
    protected val iconArgument:Drawable? by lazy {
        CompatTool.getParcelable(arguments, ICON_KEY, Bitmap::class.java)?.let { bitmap ->
            BitmapDrawable(resources, bitmap)
        }
    }

    protected fun getTitleArgument():CharSequence{
        return arguments?.getCharSequence(TITLE_KEY) ?: ""
    }

    private fun onAttachToContext(context: Context) {
        currentContext = context
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachToContext(context)
    }
}
