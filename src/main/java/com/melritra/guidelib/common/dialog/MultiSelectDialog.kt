/*
 * Multi-choice dialog that shows one checkbox per entry and pre-checks those whose entry value is
 * among the given values. newInstance packs all inputs into the arguments. onCreateView builds the
 * list and tracks choices in selectedEntryValues, and onViewCreated sets up the window, header and
 * buttons. OK returns the checked values as a fragment result and dismisses; Cancel dismisses
 * without a result.
 */
package com.melritra.guidelib.common.dialog

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.setFragmentResult
import com.melritra.guidelib.R
import com.melritra.guidelib.databinding.DialogBinding
import com.melritra.guidelib.databinding.DialogCheckboxBinding
import com.melritra.guidelib.databinding.DialogScrollBinding

class MultiSelectDialog : GuideSelectDialog() {
    companion object {
        private const val ENTRIES_KEY = "ENTRIES_KEY"
        private const val ENTRY_VALUES_KEY = "ENTRY_VALUES_KEY"
        private const val VALUES_KEY = "VALUES_KEY"

        /**
         * Public keys the caller uses to listen for the result and to read the chosen values out
         * of it.
         */
        const val UPDATE_REQUEST_KEY = "UPDATE_REQUEST_KEY"
        const val UPDATE_ENTRIES_KEY = "UPDATE_ENTRIES_KEY"

        fun newInstance(
            icon:BitmapDrawable?,
            title:CharSequence?,
            entries: Array<CharSequence>,
            entryValues: Array<CharSequence>,
            values: MutableSet<String>
        ): MultiSelectDialog {
            return MultiSelectDialog().apply {
                arguments = Bundle().apply {
                    putIconAndTitle(icon, title)
                    putCharSequenceArray(ENTRIES_KEY, entries)
                    putCharSequenceArray(ENTRY_VALUES_KEY, entryValues)
                    putCharSequenceArray(VALUES_KEY, values.toTypedArray())
                }
            }
        }
    }

    private lateinit var dialogBinding:DialogBinding
    /**
     * The entry values currently checked, and the only data the OK button returns.
     */
    private var selectedEntryValues:MutableSet<String> = HashSet()

    private fun getEntriesArgument():Array<CharSequence>?{
        return arguments?.getCharSequenceArray(ENTRIES_KEY)
    }

    private fun getEntryValuesArgument():Array<CharSequence>?{
        return arguments?.getCharSequenceArray(ENTRY_VALUES_KEY)
    }

    private fun getValuesArgument():Array<CharSequence>?{
        return arguments?.getCharSequenceArray(VALUES_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = DialogBinding.inflate(inflater).also { dialogBinding = it }
        with(layout.content){
            visibility = View.VISIBLE
        }
        val scrollBinding = DialogScrollBinding.inflate(inflater, layout.content, true)
        var firstChecked:CheckBox? = null
        // Entries and entry values are paired by index, so entryValues must be at least as long as
        // entries. An entry whose value is null gets no checkbox.
        getEntriesArgument()?.let { entries ->
            for ((index, entry) in entries.withIndex()){
                getEntryValuesArgument()?.let { entryValues ->
                    entryValues[index]?.toString()?.let { entryValue ->
                        val checkBoxBinding = DialogCheckboxBinding.inflate(inflater, scrollBinding.scrollContent, true)
                        val checkBox = checkBoxBinding.checkbox
                        checkBox.text = entry
                        // Only user clicks trigger this listener; setting isChecked in code does
                        // not. That is why preselected values are added to the set separately
                        // below.
                        checkBox.setOnClickListener {
                            if (checkBox.isChecked){
                                selectedEntryValues.add(entryValue)
                            }else{
                                selectedEntryValues.remove(entryValue)
                            }
                        }
                        getValuesArgument()?.let { values ->
                            if (values.contains(entryValue)){
                                selectedEntryValues.add(entryValue)
                                checkBox.isChecked = true
                                // Remembers the first preselected checkbox in list order, so the
                                // list can open scrolled to it.
                                if (firstChecked == null){
                                    firstChecked = checkBox
                                }
                            }
                        }
                    }
                }
            }
        }
        firstChecked?.let { checkBox ->
            scrollBinding.scroll.post {
                scrollBinding.scroll.smoothScrollTo(0, (checkBox.top - currentContext.resources.getDimension(R.dimen.card_between_elements_margin)).toInt())
            }
        }
        return layout.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogTool.init(dialog)
        val binder = DialogTool.Binder(currentContext, dialogBinding)
        iconArgument?.let { icon ->
            binder.setIcon(icon)
        }
        binder.setTitle(getTitleArgument())

        binder.setPrimaryButton(R.string.dialog_button_ok){
            val bundle = Bundle()
            // The result is copied into an ArrayList in the HashSet's iteration order, not in
            // entry order.
            bundle.putStringArrayList(UPDATE_ENTRIES_KEY, ArrayList(selectedEntryValues))
            setFragmentResult(UPDATE_REQUEST_KEY, bundle)
            dismiss()
        }

        binder.setSecondaryButton(R.string.dialog_button_cancel){
            dismiss()
        }
    }


}
