package com.melritra.guidelib.help.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melritra.guidelib.R

/**
 * The content comes entirely from the layout, which has no bound views. No view setup follows
 * inflation.
 */
class HelpSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.help_settings, container, false)
    }
}
