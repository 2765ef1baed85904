/*
 * Inflates the detail help layout and, once the view exists, passes its max-age and image header
 * and text views to GuideUtils.hideIfBlank.
 */
package com.melritra.guidelib.help.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.HelpDetailBinding

class HelpDetailFragment: Fragment() {

    /**
     * Assigned in onCreateView and read in onViewCreated, which the fragment lifecycle calls
     * afterwards.
     */
    private lateinit var binding: HelpDetailBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = HelpDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        for (textView in arrayOf(binding.maxAgeHeader, binding.maxAge, binding.imageHeader, binding.image)) {
            GuideUtils.hideIfBlank(textView)
        }
    }
}
