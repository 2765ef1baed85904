/*
 * Builds the main help page: it inflates the layout, passes the key header and key views to
 * GuideUtils.hideIfBlank, and fills in the navigation text.
 */
package com.melritra.guidelib.help.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melritra.guidelib.R
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.HelpMainBinding

class HelpMainFragment : Fragment() {

    private lateinit var binding: HelpMainBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HelpMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        for (textView in arrayOf(binding.keyHeader, binding.key)) {
            GuideUtils.hideIfBlank(textView)
        }
        // The format argument is the number of entries in usage_main_spinner_codes, so the text
        // follows that array's length; for example, a five-entry array passes 5 to
        // help_main_navigation.
        binding.navigationText.text = getString(
            R.string.help_main_navigation,
            resources.getStringArray(R.array.usage_main_spinner_codes).size
        )
    }
}
