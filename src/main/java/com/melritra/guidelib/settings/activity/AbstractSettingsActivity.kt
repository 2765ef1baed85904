/*
 * Builds the settings screen: a layout whose toolbar carries the settings title and an up button,
 * and whose content area holds a SettingsFragment. The class declares GuideActivityCallback, which
 * SettingsFragment requires of the context it attaches to.
 */
package com.melritra.guidelib.settings.activity

import android.os.Bundle
import android.view.Menu
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.AbstractGuideActivity
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.databinding.SettingsBinding
import com.melritra.guidelib.settings.fragment.SettingsFragment

abstract class AbstractSettingsActivity: AbstractGuideActivity(), GuideActivityCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Create root view
        val binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Setup toolbar
        binding.toolbar.setTitle(R.string.settings_title)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Add preference fragment, unless the fragment manager restored it
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .add(binding.content.id, SettingsFragment())
                .commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.settings_menu, menu)
        // The superclass result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu)
    }
}
