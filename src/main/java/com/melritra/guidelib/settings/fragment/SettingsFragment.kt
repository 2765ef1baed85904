/*
 * Shows the settings preference screen and reacts to changes made there. List preferences open a
 * SingleSelectDialog, and its result is written back to the preference. Shared preference changes
 * are heard only between onResume and onPause. Changing a name language or the xeno sort order
 * updates the host, may request location permission and restarts the xeno download. Every change
 * refreshes the list summaries.
 */
package com.melritra.guidelib.settings.fragment

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.setFragmentResultListener
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.common.dialog.SingleSelectDialog
import com.melritra.guidelib.common.preferences.SettingsPreferences
import com.melritra.guidelib.xeno.read.XenoReadHelper

class SettingsFragment: PreferenceFragmentCompat(), OnSharedPreferenceChangeListener {

    /**
     * Set in onAttach. It serves as the source of the model, state, preferences, toasts and
     * fragment manager.
     */
    private lateinit var activityCallback: GuideActivityCallback

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_preferences, rootKey)
        updateSummary()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachToContext(context)
    }

    /**
     * Failing at attach time means later uses of activityCallback always find a
     * GuideActivityCallback.
     */
    private fun onAttachToContext(context: Context) {
        if (context !is GuideActivityCallback)
            throw IllegalArgumentException("Context must implement GuideActivityCallback.")
        activityCallback = context
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Only ListPreference dialogs are replaced. Other preference types keep the library's own
     * dialog.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference is ListPreference) {
            val dialog = SingleSelectDialog.newInstance(
                preference.icon as? BitmapDrawable,
                preference.dialogTitle,
                preference.entries,
                preference.entry)
            dialog.show(activityCallback.activity.supportFragmentManager, null)
            // A result without an entry string is ignored, and a missing index reads as 0.
            dialog.setFragmentResultListener(SingleSelectDialog.UPDATE_REQUEST_KEY) { _, extras ->
                extras.getString(SingleSelectDialog.UPDATE_ENTRY_KEY)?.let { entry ->
                    val index = extras.getInt(SingleSelectDialog.UPDATE_INDEX_KEY)
                    // If the key no longer finds a ListPreference, nothing changes.
                    val listPreference = findPreference<Preference?>(preference.key) as? ListPreference
                    listPreference?.let {
                        // The listener receives the entry value at the chosen index, or null when
                        // the index lies past entryValues. The value is stored only if the
                        // listener accepts it. For example, index 5 with three values passes null,
                        // and setValueIndex then throws if the change was accepted.
                        if (it.callChangeListener(it.entryValues.getOrNull(index)?.toString())) {
                            try {
                                it.setValueIndex(index)
                            } catch (ex: ArrayIndexOutOfBoundsException) {
                                Log.e(TAG, "Error when setting ListPreference value", ex)
                                activityCallback.displayToast(R.string.settings_update_preference_unexpected_error)
                            }
                        }
                    }
                }
            }
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    /**
     * The sort order key triggers both the permission check and the download restart below.
     */
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        if (SettingsPreferences.LANG_MAIN_NAME_KEY == key) {
            activityCallback.model.notifyNameLangChanged(prefs)
        }
        if (SettingsPreferences.XENO_SORT_ORDER_KEY == key) {
            prefs?.let {
                val sortXenoAccordingToLocation = SettingsPreferences.getXenoSortOrder(it) == XenoReadHelper.XenoSortOrder.NEAR
                if (sortXenoAccordingToLocation) {
                    // Note that permission will be requested even if location permission has already said "no".
                    activityCallback.state.isLocationPermissionRequested = false
                    activityCallback.requestLocationPermission()
                }
            } ?: run {
                Log.e(TAG, "Could not determine if location permission should be requested, because shared preferences was null.")
            }
        }
        // The stored download index is reset to 0 for either name language or the sort order.
        key?.let {
            if (it == SettingsPreferences.LANG_MAIN_NAME_KEY ||
                it == SettingsPreferences.LANG_ALT_NAME_KEY ||
                it == SettingsPreferences.XENO_SORT_ORDER_KEY) {
                // Restart the xeno download from the beginning
                activityCallback.guidePreferences.usage.setXenoDownloadIndex(0)
            }
        }
        updateSummary()
    }

    /**
     * Only ListPreferences sitting directly inside a top-level PreferenceCategory are updated.
     * List preferences at the top level or nested deeper keep their summary.
     */
    private fun updateSummary() {
        preferenceScreen.run {
            (0 until preferenceCount)
                .map { getPreference(it) }
                .filterIsInstance<PreferenceCategory>()
                .forEach { category -> updateSummary(category) }
        }
    }

    /**
     * The summary becomes the label of the current value, which is null when no value is set.
     */
    private fun updateSummary(preferenceCategory: PreferenceCategory) {
        (0 until preferenceCategory.preferenceCount)
            .map { preferenceCategory.getPreference(it) }
            .filterIsInstance<ListPreference>()
            .forEach { preference -> preference.summary = preference.entry }
    }

    companion object {

        private const val TAG = "SettingsFragment"
    }
}
