/*
 * Shows the help_key_entry layout as it stands, with no views set up after inflation.
 */
package com.melritra.guidelib.help.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melritra.guidelib.databinding.HelpKeyEntryBinding

/**
 * The content comes entirely from the layout. No view setup follows inflation.
 */
class HelpKeyEntryFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: HelpKeyEntryBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // False because the fragment manager adds the returned view to the container.
        binding = HelpKeyEntryBinding.inflate(inflater, container, false)
        return binding.root
    }
}
