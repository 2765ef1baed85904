/*
 * Drives the main screen's filter bar: text and image switchers showing the breeding and wintering
 * regions, plus switchers for the eligible and total entity counts. setup must run first. It hides
 * each flag switcher whose display type is not FLAG and hides the breeding text unless its type is
 * TEXT. It installs factories and fade animations on the rest, then seeds both regions from the
 * stored usage preferences. Later calls to updateRegions and updateEligibleEntities write into the
 * switchers' next views and skip any switcher left hidden.
 */
package com.melritra.guidelib.main.activity

import android.view.View
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

import com.melritra.guidelib.R
import com.melritra.guidelib.common.tool.AnimationTool
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.MainBinding
import com.melritra.guidelib.main.activity.AbstractMainActivity.RegionDisplayType
import com.melritra.guidelib.main.model.Region

class MainFilterBarAdapter(
    private val activityCallback: MainActivityCallback,
    private val binding: MainBinding
) {

    /**
     * A hidden switcher returns before a factory is set, so it has no child views; callers must
     * check its visibility before setting an image, as updateRegions does.
     */
    private fun setupFlagImageSwitcher(
        imageSwitcher: ImageSwitcher,
        visible: Boolean,
        @IdRes imageViewResId: Int
    ) {
        if (!visible) {
            imageSwitcher.visibility = View.GONE
            return
        }
        // ViewSwitcher asks the factory for both of its children, so both ImageViews carry the
        // same id and the main_filter_flag style.
        imageSwitcher.setFactory {
            val imageView = ImageView(
                ContextThemeWrapper(
                    activityCallback.activity,
                    R.style.main_filter_flag
                ),
                null,
                0
            )
            imageView.id = imageViewResId
            imageView
        }
        imageSwitcher.inAnimation =
            AnimationTool.createFadeIn(activityCallback.activity)
        imageSwitcher.outAnimation =
            AnimationTool.createFadeOut(activityCallback.activity)
    }

    fun setup(
        breedingDisplayType: RegionDisplayType,
        winteringDisplayType: RegionDisplayType
    ) {
        // text
        if (RegionDisplayType.TEXT == breedingDisplayType) {
            GuideUtils.setupTextSwitcher(
                activityCallback.activity,
                binding.breedingText,
                R.style.main_filter_breeding_text,
                R.id.main_breeding_text_view
            )
        } else {
            // Hiding the breeding text also disables the text branch of updateRegions, which tests
            // this visibility.
            binding.breedingText.visibility = View.GONE
        }
        // flags
        setupFlagImageSwitcher(
            binding.breedingFlag,
            RegionDisplayType.FLAG == breedingDisplayType,
            R.id.main_breeding_flag_image
        )
        setupFlagImageSwitcher(
            binding.winteringFlag,
            RegionDisplayType.FLAG == winteringDisplayType,
            R.id.main_wintering_flag_image
        )
        // Runs after the flag switchers are configured, because updateRegions reads their
        // visibility to decide whether to set an image.
        updateRegions(
            DistributionType.BREEDING,
            activityCallback.guidePreferences.usage
                .getDistributionRegion(DistributionType.BREEDING)
        )
        updateRegions(
            DistributionType.WINTERING,
            activityCallback.guidePreferences.usage
                .getDistributionRegion(DistributionType.WINTERING)
        )
        // eligible entities
        with(activityCallback.activity) {
            GuideUtils.setupTextSwitcher(
                this,
                binding.eligibleEntities,
                R.style.main_filter_eligible_entities,
                R.id.main_num_eligible_entities_text_view
            )
            // all entities
            GuideUtils.setupTextSwitcher(
                this,
                binding.allEntities,
                R.style.main_filter_all_entities,
                R.id.main_num_all_entities_text_view
            )
            // The total comes from an integer resource and is written once here;
            // updateEligibleEntities compares against the same resource.
            binding.allEntities.setText(
                resources.getInteger(R.integer.number_of_entities).toString()
            )
        }
    }

    /**
     * Colours the count dull when nothing is filtered out and bright otherwise: with a total of
     * 500, 500 gives dull and 120 gives bright. The colour goes on nextView before setText because
     * setText writes into that view and then switches to it, so the incoming text already has the
     * new colour.
     */
    fun updateEligibleEntities(numEligibleEntities: Int) {
        val allEntities =
            activityCallback.activity.resources.getInteger(R.integer.number_of_entities)
        // The cast to TextView succeeds only if the switcher's factory builds TextViews.
        val textView = binding.eligibleEntities.nextView as TextView
        textView.setTextColor(
            ContextCompat.getColor(
                activityCallback.activity,
                if (numEligibleEntities == allEntities) {
                    R.color.text_dull
                } else {
                    R.color.text_bright
                }
            )
        )
        binding.eligibleEntities.setText(numEligibleEntities.toString())
    }

    /**
     * Refreshes one region filter; a type other than BREEDING updates the wintering flag. A null
     * region means no region is selected: the breeding text is dull and gets an empty format
     * argument, and the flag falls back to fl_default.
     */
    fun updateRegions(type: DistributionType, region: Region?) {
        val breedingFilter = (DistributionType.BREEDING == type)
        // breeding filter setup
        if (breedingFilter && View.VISIBLE == binding.breedingText.visibility) {
            // As in updateEligibleEntities, the colour is set on the next view before setText
            // switches to it.
            val textView =
                binding.breedingText.nextView as TextView
            textView.setTextColor(
                ContextCompat.getColor(
                    activityCallback.activity,
                    if (region == null) {
                        R.color.text_dull
                    } else {
                        R.color.text_bright
                    }
                )
            )
            binding.breedingText.setText(
                activityCallback.activity.getString(
                    R.string.main_breeding,
                    if (region == null) {
                        ""
                    } else {
                        activityCallback.activity.getString(region.stringRes)
                    }
                )
            )
        }
        // flag image setup
        val flagImageSwitcher =
            if (breedingFilter) {
                binding.breedingFlag
            } else {
                binding.winteringFlag
            }
        // A GONE switcher was never given a factory by setupFlagImageSwitcher, so setting an image
        // there would have no child view to receive it.
        if (View.VISIBLE == flagImageSwitcher.visibility) {
            flagImageSwitcher.setImageResource(
                region?.flagId ?: R.drawable.fl_default
            )
        }
    }

}
