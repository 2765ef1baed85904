/*
 * Shows the key-entry preferences loaded from an XML resource and keeps each list preference's
 * summary showing its current selection. Single- and multi-select list preferences open the app's
 * own dialogs instead of the library ones, and the dialog result is written back through the
 * preference's change listener. While resumed, the fragment listens to its shared preferences, so
 * any stored change recomputes every summary. It must be attached to a context implementing
 * GuideActivityCallback, whose activity's fragment manager shows the dialogs.
 */
package com.melritra.guidelib.key.fragment

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import androidx.fragment.app.setFragmentResultListener
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.common.dialog.MultiSelectDialog
import com.melritra.guidelib.common.dialog.SingleSelectDialog

class KeyEntryFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    private lateinit var activityCallback: GuideActivityCallback

    /**
     * Only top-level preferences of the screen are walked, and preferences other than the two list
     * kinds keep their summary.
     */
    private fun updateSummary() {
        for (i in 0 until preferenceScreen.preferenceCount) {
            when (val pref = preferenceScreen.getPreference(i)) {
                is ListPreference -> {
                    updateSummary(pref)
                }
                is MultiSelectListPreference -> {
                    updateSummary(pref)
                }
            }
        }
    }

    /**
     * entry is the label for the current value, so the summary is null when no value is set.
     */
    private fun updateSummary(listPreference: ListPreference) {
        listPreference.summary = listPreference.entry
    }

    /**
     * entries and entryValues are parallel arrays, so the label at index i is kept when the value
     * at i is selected: entries [Red, Blue], entryValues [r, b] and values {b} give "Blue".
     */
    private fun updateSummary(multiSelectListPreference: MultiSelectListPreference) {
        val selectedEntries = buildList {
            for ((index, entry) in multiSelectListPreference.entries.withIndex()) {
                if (multiSelectListPreference.values.contains(multiSelectListPreference.entryValues[index].toString())) {
                    add(entry)
                }
            }
        }.joinToString()

        // An empty selection, for example values {}, shows the not-selected text instead of a
        // blank summary.
        multiSelectListPreference.summary = selectedEntries.ifEmpty { getString(R.string.key_entry_not_selected) }
    }

    /**
     * Failing on attach reports a wrong host at once rather than at the first dialog.
     */
    private fun onAttachToContext(context: Context) {
        if (context !is GuideActivityCallback) throw IllegalArgumentException(
            "Context must implement GuideActivityCallback."
        )

        activityCallback = context
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachToContext(context)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.key_entry_preferences, rootKey)
        updateSummary()
    }

    /**
     * List preferences use the app's own dialogs, and results come back as fragment results under
     * UPDATE_REQUEST_KEY.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference is ListPreference) {

            val single = SingleSelectDialog.newInstance(
                preference.icon as? BitmapDrawable,
                preference.dialogTitle,
                preference.entries,
                preference.entry
            )

            single.show(activityCallback.activity.supportFragmentManager, null)

            // A missing entry string ends the handler unchanged; otherwise the value at the
            // returned index (0 if the bundle lacks one) is offered to callChangeListener and
            // stored only if accepted.
            single.setFragmentResultListener(SingleSelectDialog.UPDATE_REQUEST_KEY) { _, bundle ->
                val entry = bundle.getString(SingleSelectDialog.UPDATE_ENTRY_KEY) ?: return@setFragmentResultListener
                val index = bundle.getInt(SingleSelectDialog.UPDATE_INDEX_KEY)
                (findPreference<Preference>(preference.key) as? ListPreference)?.let {
                    if (it.callChangeListener(it.entryValues[index].toString())) {
                        it.setValueIndex(index)
                    }
                }
            }
        } else if (preference is MultiSelectListPreference) {

            val multi = MultiSelectDialog.newInstance(
                preference.icon as? BitmapDrawable,
                preference.dialogTitle,
                preference.entries,
                preference.entryValues,
                preference.values
            )

            multi.show(activityCallback.activity.supportFragmentManager, null)

            // A missing list leaves the values unchanged; an accepted list is stored as a set, so
            // duplicate values collapse.
            multi.setFragmentResultListener(MultiSelectDialog.UPDATE_REQUEST_KEY) { _, bundle ->
                val entries = bundle.getStringArrayList(MultiSelectDialog.UPDATE_ENTRIES_KEY)
                    ?: return@setFragmentResultListener
                (findPreference<Preference>(preference.key) as? MultiSelectListPreference)?.let {
                    if (it.callChangeListener(entries)) {
                        it.values = entries.toSet()
                    }
                }
            }
        } else {
            // Other preference types keep the default dialog.
            super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume so change callbacks arrive only while the fragment is resumed.
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * The changed key is ignored and all summaries are recomputed.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        updateSummary()
    }

}
