/*
 * Shows a scrollable list of radio buttons, one for each region name, so the user can pick a
 * region for the distribution type given to newInstance. The button for the region already stored
 * in the usage preferences is checked and scrolled into view. Tapping a button turns its index
 * into a region code and reports that region to the activity callback. The primary button reports
 * null instead, and both paths dismiss the dialog. The code relies on usage_region_names and
 * usage_region_codes listing entries in the same order.
 */
package com.melritra.guidelib.main.dialog.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melritra.guidelib.R
import com.melritra.guidelib.common.dialog.DialogTool
import com.melritra.guidelib.databinding.DialogBinding
import com.melritra.guidelib.databinding.DialogRadioButtonBinding
import com.melritra.guidelib.databinding.DialogScrollBinding
import com.melritra.guidelib.main.activity.DistributionType
import com.melritra.guidelib.main.dialog.MainDialogFragment
import com.melritra.guidelib.main.model.Region

internal class RegionDialogFragment : MainDialogFragment() {

    companion object {

        private const val TYPE_KEY = "TYPE_KEY"

        /**
         * The type is stored as its enum name so the lazy type property can rebuild it with
         * valueOf.
         */
        fun newInstance(type: DistributionType): RegionDialogFragment {
            val fragment = RegionDialogFragment()
            val bundle = Bundle()
            bundle.putString(TYPE_KEY, type.toString())
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var dialogBinding: DialogBinding

    private val type: DistributionType by lazy {
        // A missing argument means the fragment was built without newInstance, which is reported
        // by the exception below.
        val stringType = requireArguments().getString(TYPE_KEY)
        stringType
            ?.run { DistributionType.valueOf(stringType) }
            ?: throw RuntimeException("Unexpected error, type should have been set in RegionDialogFragment.newInstance.")
    }

    /**
     * Returns the position in usage_region_codes of the stored region, for example 2 when the
     * third code matches, or -1 when nothing is stored or no code matches. Because -1 never equals
     * a list index, no button is checked in that case.
     */
    private val defaultRegionIndex: Int by lazy {
        val defaultRegion = mainActivityCallback.guidePreferences.usage.getDistributionRegion(type)
        if (defaultRegion != null) {
            resources.getStringArray(R.array.usage_region_codes).forEachIndexed { index, regionCode ->
                if (Region.valueOf(regionCode) == defaultRegion) {
                    return@lazy index
                }
            }
        }
        -1
    }

    private fun updateFilter(selectedIndex: Int) {
        // The index is a position in usage_region_names. If the codes array is shorter, this
        // throws, and if it is ordered differently, the wrong region is reported.
        val selectedRegionCode = resources.getStringArray(R.array.usage_region_codes)[selectedIndex]
        updateFilter(Region.valueOf(selectedRegionCode))
    }

    /**
     * A null region stands for the default choice from the primary button, and dismiss follows
     * every update.
     */
    private fun updateFilter(selectedRegion: Region?) {
        mainActivityCallback.updateRegion(type, selectedRegion)
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogBinding.inflate(inflater)
        binding.content.visibility = View.VISIBLE
        var selectedRadioButton: View? = null
        val bindingScroll = DialogScrollBinding.inflate(inflater, binding.content, true)

        mainContext.resources.getStringArray(R.array.usage_region_names).forEachIndexed { index, label ->
            val radioButton = DialogRadioButtonBinding.inflate(inflater, bindingScroll.scrollContent, true)
                .radioButton
                .apply {
                    text = label
                    setOnClickListener {
                        // Each listener captures its own loop index, which is then mapped back to
                        // a region code.
                        updateFilter(index)
                    }
                }
            if (index == defaultRegionIndex) {
                radioButton.isChecked = true
                selectedRadioButton = radioButton
            }
        }

        selectedRadioButton?.let { selected ->
            bindingScroll.scroll.post {
                bindingScroll.scroll.smoothScrollTo(
                    0,
                    (selected.top - mainContext.resources.getDimension(R.dimen.card_between_elements_margin)).toInt()
                )
            }
        }

        // Stored because onViewCreated needs the same binding to set the title and buttons.
        dialogBinding = binding

        return dialogBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogTool.init(dialog)
        DialogTool.Binder(mainContext, dialogBinding).run {
            setTitle(type.stringId)
            setPrimaryButton(R.string.main_region_dialog_default) {
                updateFilter(null)
            }
            setSecondaryButton(R.string.dialog_button_cancel) {
                dismiss()
            }
        }
    }
}
