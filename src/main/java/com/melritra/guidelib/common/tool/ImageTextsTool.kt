/*
 * Fills an image's caption block. The info line shows the image text in the current language, the
 * second line joins origin and formatted date, and the outer container is hidden when both lines
 * are hidden.
 */
package com.melritra.guidelib.common.tool

import android.content.Context
import android.view.View
import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.databinding.ImageTextsBinding

object ImageTextsTool {

    private const val IMAGE_TEXT_SEPARATOR = " \u2013 "

    fun bindImageTexts(context: Context, binding: ImageTextsBinding, image: Image) {
        val resources = context.resources
        val language = GuideUtils.getCurrentTextLanguage(resources)

        // Called with .let rather than ?.let, so the block also runs when info is null and then
        // hides the view.
        image.info?.getText(language).let { text ->
            if (text != null) {
                binding.info.visibility = View.VISIBLE
                binding.info.text = text
            } else
                binding.info.visibility = View.GONE
        }
        // Null or empty parts are dropped before joining, so the separator appears only when both
        // origin and date exist; with neither, the text is empty and the line is hidden.
        listOf(image.getOrigin(language),GuideUtils.formatXmlDate(image.date)).map { it.orEmpty() }.filter { it.isNotEmpty() }.joinToString(IMAGE_TEXT_SEPARATOR)
            .let { text ->
                if (text.isNotEmpty()) {
                    binding.originDate.visibility = View.VISIBLE
                    binding.originDate.text = text
                } else
                    binding.originDate.visibility = View.GONE
            }
        // Reads the visibilities set above, so it must stay after both blocks.
        binding.textsMain.visibility = if (binding.info.visibility == View.GONE && binding.originDate.visibility == View.GONE) View.GONE else View.VISIBLE
    }
}
