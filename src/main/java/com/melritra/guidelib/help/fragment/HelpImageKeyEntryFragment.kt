/*
 * Inflates the image key entry help layout and returns its root; the fragment has no code beyond
 * that inflation.
 */
package com.melritra.guidelib.help.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melritra.guidelib.databinding.HelpImageKeyEntryBinding

class HelpImageKeyEntryFragment : Fragment() {

    private lateinit var binding: HelpImageKeyEntryBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false leaves attaching the view to the fragment manager.
        binding = HelpImageKeyEntryBinding.inflate(inflater, container, false)
        return binding.root
    }
}
