/*
 * Fills the detail screen's toolbar with the current entity's names and, in key list modes, its
 * key percentage and key type. setup binds each of the four text switchers to a style and view id.
 * updateTexts then sets their text for each entity, using the name languages and the list mode
 * from the callback's preferences.
 */
package com.melritra.guidelib.detail.activity

import android.view.View
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.DetailBinding
import com.melritra.guidelib.main.model.Entity

internal class DetailToolbarAdapter(
    private val activityCallback : DetailActivityCallback,
    private val binding : DetailBinding
) {
    fun setup() {
        val activity = activityCallback.activity

        GuideUtils.setupTextSwitcher(activity, binding.header, R.style.toolbar_header, R.id.detail_toolbar_header_text_view)
        GuideUtils.setupTextSwitcher(activity, binding.text, R.style.toolbar_text, R.id.detail_toolbar_text_text_view)
        GuideUtils.setupTextSwitcher(activity, binding.keyPercentage, R.style.toolbar_key_percentage_text, R.id.detail_toolbar_key_percentage_text_view)
        GuideUtils.setupTextSwitcher(activity, binding.keyType, R.style.toolbar_key_type_text, R.id.detail_toolbar_key_type_text_view)
    }

    fun updateTexts(entity : Entity) {
        val mainName = entity.getName(activityCallback.guidePreferences.settings.mainNameLang)
        binding.header.setText(mainName)

        val altName = entity.getName(activityCallback.guidePreferences.settings.altNameLang)
        // The alternative name is blanked when it equals the main name, for example when both
        // languages give the same name, so the same text never appears twice.
        binding.text.setText(if (altName == mainName) "" else altName)

        val keyModes = listOf(ListMode.IMAGE_KEY, ListMode.KEY)
        // Key percentage and key type are shown only in IMAGE_KEY or KEY list mode. In every other
        // mode both are GONE, so they take no space in the toolbar.
        if (keyModes.contains(activityCallback.guidePreferences.usage.listMode)) {
            binding.keyPercentage.visibility = View.VISIBLE
            binding.keyType.visibility = View.VISIBLE

            // The percentage text depends on both the entity and the state's maxKeyValue, so it
            // changes if that maximum changes.
            binding.keyPercentage.setText(GuideUtils.getKeyPercentageText(entity, activityCallback.state.maxKeyValue))

            // A resource id of 0 means the entity has no key type
            val keyTypeStringRes = entity.keyTypeStringRes
            // getText is only called for non-zero ids, because 0 is never a valid Android resource
            // id.
            val keyTypeString = if (keyTypeStringRes != 0) activityCallback.activity.getText(keyTypeStringRes) else ""
            binding.keyType.setText(keyTypeString)
        } else {
            binding.keyPercentage.visibility = View.GONE
            binding.keyType.visibility = View.GONE
        }
    }
}
