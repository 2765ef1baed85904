/*
 * Hosts one help screen: onCreate inflates the help layout, titles the toolbar and turns on the up
 * button, and onStart puts the matching fragment into the content container. The title and the
 * fragment come from two separate when-expressions on getActivityType, so both must list the same
 * types. The settings main and settings detail types share one fragment and one title.
 */
package com.melritra.guidelib.help.activity

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.AbstractGuideActivity
import com.melritra.guidelib.common.activity.ActivityType
import com.melritra.guidelib.databinding.HelpBinding
import com.melritra.guidelib.help.fragment.HelpDetailFragment
import com.melritra.guidelib.help.fragment.HelpImageKeyEntryFragment
import com.melritra.guidelib.help.fragment.HelpKeyEntryFragment
import com.melritra.guidelib.help.fragment.HelpMainFragment
import com.melritra.guidelib.help.fragment.HelpSettingsFragment

/**
 * Subclasses choose the help screen by overriding getActivityType. A type outside the help set throws
 * in onCreate, when the title is looked up, before any fragment is added.
 */
abstract class AbstractHelpActivity : AbstractGuideActivity() {

    /**
     * Assigned in onCreate; onStart reads binding.content, so it relies on onCreate having run
     * first.
     */
    private lateinit var binding: HelpBinding

    /**
     * Create the fragment corresponding to [getActivityType].
     */
    private fun createFragment(): Fragment {
        // Runs on every onStart, so each time the activity becomes visible a new fragment instance
        // is built for the current type.
        return when (getActivityType()) {
            ActivityType.HELP_KEY_ENTRY -> HelpKeyEntryFragment()
            ActivityType.HELP_DETAIL -> HelpDetailFragment()
            ActivityType.HELP_MAIN -> HelpMainFragment()
            ActivityType.HELP_SETTINGS_MAIN,
            ActivityType.HELP_SETTINGS_DETAIL -> HelpSettingsFragment()
            ActivityType.HELP_IMAGE_KEY_ENTRY -> HelpImageKeyEntryFragment()
            else ->
                throw RuntimeException("There is no help fragment available for activity type ${getActivityType()}.")
        }
    }

    /**
     * Get help title from [getActivityType].
     */
    @StringRes
    private fun getHelpTitle(): Int {
        return when (getActivityType()) {
            ActivityType.HELP_KEY_ENTRY -> R.string.help_key_entry_title
            ActivityType.HELP_DETAIL -> R.string.help_detail_title
            ActivityType.HELP_MAIN -> R.string.help_main_title
            ActivityType.HELP_SETTINGS_MAIN,
            ActivityType.HELP_SETTINGS_DETAIL -> R.string.help_settings_title
            ActivityType.HELP_IMAGE_KEY_ENTRY -> R.string.help_image_key_entry_title
            else ->
                throw RuntimeException("There is no help title available for activity type ${getActivityType()}.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = HelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setTitle(getHelpTitle())
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onStart() {
        super.onStart()

        // replace rather than add, so repeated onStart calls leave a single help fragment in the
        // container instead of stacking copies.
        supportFragmentManager.beginTransaction()
            .replace(binding.content.id, createFragment())
            .commit()
    }

    /**
     * Must return one of the six types matched in createFragment and getHelpTitle. It is read once
     * in onCreate and again on every onStart, so a value that changed between calls would show a
     * fragment that does not match the title.
     */
    protected abstract fun getActivityType(): ActivityType
}
