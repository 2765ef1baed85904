/*
 * Shows a scrollable list of radio buttons built from an array of entries passed in the arguments,
 * and pre-checks the button whose text equals the current entry. newInstance packs the icon,
 * title, entries and current entry into the arguments bundle, and onCreateView reads them back to
 * build the list. A click on a button sends a fragment result under UPDATE_REQUEST_KEY with the
 * entry text and its index, then dismisses. onViewCreated then sets the icon, the title and a
 * cancel button on the binding that onCreateView created, so onCreateView must run first.
 */
package com.melritra.guidelib.common.dialog

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.melritra.guidelib.R
import com.melritra.guidelib.databinding.DialogBinding
import com.melritra.guidelib.databinding.DialogRadioButtonBinding
import com.melritra.guidelib.databinding.DialogScrollBinding

class SingleSelectDialog : GuideSelectDialog() {

    /**
     * Assigned in onCreateView and read in onViewCreated; reading it before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialogBinding: DialogBinding

    /**
     * Null when there are no arguments or no array was stored; the list is then left empty.
     */
    private fun getEntriesArgument(): Array<CharSequence>? {
        return arguments?.getCharSequenceArray(ENTRIES_KEY)
    }

    private fun getEntryArgument(): CharSequence? {
        return arguments?.getCharSequence(ENTRY_KEY)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialogBinding = DialogBinding.inflate(inflater)
        dialogBinding.content.visibility = View.VISIBLE
        val scrollBinding =
            DialogScrollBinding.inflate(inflater, dialogBinding.content, true)
        // Last radio button matching the current entry; scrolled into view once laid out
        var selected: View? = null
        // Each entry inflates one radio button and attaches it to the scroll content, so buttons
        // appear in array order.
        getEntriesArgument()?.forEachIndexed { index, entry ->
            val radioButtonBinding =
                DialogRadioButtonBinding.inflate(
                    inflater,
                    scrollBinding.scrollContent,
                    true
                )
            val radioButton = radioButtonBinding.radioButton
            radioButton.text = entry
            // The index is sent along with the text, so a caller can tell apart entries that share
            // the same text.
            radioButton.setOnClickListener {
                setFragmentResult(
                    UPDATE_REQUEST_KEY,
                    bundleOf(
                        UPDATE_ENTRY_KEY to entry,
                        UPDATE_INDEX_KEY to index
                    )
                )
                dismiss()
            }
            // A null current entry matches nothing, because every element of the array is
            // non-null.
            if (entry == getEntryArgument()) {
                radioButton.isChecked = true
                selected = radioButton
            }
        }
        selected?.let { selectedView ->
            scrollBinding.scroll.post {
                scrollBinding.scroll.smoothScrollTo(
                    0,
                    (selectedView.top - currentContext.resources.getDimension(R.dimen.card_between_elements_margin)).toInt()
                )
            }
        }
        return dialogBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogTool.init(dialog)
        val binder = DialogTool.Binder(currentContext, dialogBinding)
        iconArgument?.let { binder.setIcon(it) }
        binder.setTitle(getTitleArgument())
        // Cancel only dismisses and sets no result, so a listener receives nothing.
        binder.setPrimaryButton(R.string.dialog_button_cancel) { dismiss() }
    }

    companion object {

        /**
         * Private keys, used only between newInstance and the two argument getters.
         */
        private const val ENTRIES_KEY = "ENTRIES_KEY"
        private const val ENTRY_KEY = "ENTRY_KEY"

        /**
         * Public keys, so that callers can read the result bundle sent on a click.
         */
        const val UPDATE_ENTRY_KEY = "UPDATE_ENTRY_KEY"
        const val UPDATE_INDEX_KEY = "UPDATE_INDEX_KEY"
        const val UPDATE_REQUEST_KEY = "UPDATE_REQUEST_KEY"

        /**
         * entries may be empty, and then only the title and the cancel button are shown; entry may
         * be null, and then nothing is checked.
         */
        fun newInstance(
            icon: BitmapDrawable?,
            title: CharSequence?,
            entries: Array<CharSequence>,
            entry: CharSequence?
        ): SingleSelectDialog {
            val dialog = SingleSelectDialog()
            val args = Bundle()
            args.putIconAndTitle(icon, title)
            args.putCharSequenceArray(ENTRIES_KEY, entries)
            args.putCharSequence(ENTRY_KEY, entry)
            dialog.arguments = args

            return dialog
        }
    }
}
