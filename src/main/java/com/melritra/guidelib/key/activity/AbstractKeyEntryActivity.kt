/*
 * Hosts the key-entry preference fragment under a toolbar with up navigation, and lets the user
 * clear the stored key entry, open its help, or apply the entry with the floating button. Applying
 * the entry notifies the inherited model, switches the list mode to KEY in both preferences and
 * model, resets the selected entity and returns to the parent screen. The model is also notified
 * of key-entry changes on every pause.
 */
package com.melritra.guidelib.key.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.app.NavUtils
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.AbstractGuideActivity
import com.melritra.guidelib.common.activity.ActivityType
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.databinding.KeyEntryBinding
import com.melritra.guidelib.key.fragment.KeyEntryFragment

abstract class AbstractKeyEntryActivity : AbstractGuideActivity() {

    private lateinit var binding: KeyEntryBinding

    /**
     * Replacing the fragment with a fresh KeyEntryFragment makes the screen rebuild its
     * preferences from the just-cleared values.
     */
    private fun clearKeyEntry() {
        guidePreferences.keyEntry.clear()
        supportFragmentManager.beginTransaction().replace(binding.content.id, KeyEntryFragment()).commit()
    }

    /**
     * The KEY list mode is stored before the model is told of it, and the entity is reset before
     * navigating up.
     */
    private fun onFabClick() {
        model.notifyKeyEntryChanged()
        guidePreferences.usage.setListMode(ListMode.KEY)
        model.notifyListModeChanged(ListMode.KEY)
        state.entity = null
        NavUtils.navigateUpFromSameTask(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = KeyEntryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setTitle(R.string.key_entry_title)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On recreation the fragment manager restores the existing fragment itself, so adding only
        // on a first start keeps a single copy.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(binding.content.id, KeyEntryFragment()).commit()

        binding.fab.setOnClickListener { onFabClick() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.key_entry_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handled items still fall through to super, so the return value and home/up handling come
     * from the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.key_entry_action_clear -> {
                clearKeyEntry()
            }
            R.id.key_entry_action_help -> {
                startActivity(ActivityType.HELP_KEY_ENTRY, null)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Notifying here as well as on the button click lets edits reach the model when leaving by
     * back or up.
     */
    override fun onPause() {
        super.onPause()
        model.notifyKeyEntryChanged()
    }

}
