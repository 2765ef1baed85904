/*
 * Reads the language and xeno settings from the shared default store and seeds their defaults.
 * Language keys hold Language constant names and are parsed through getLanguageFromString, which
 * falls back to en. The sort order falls back to SONG, and the two Boolean flags take fixed
 * defaults in their getters. init should run before the language values are relied on. It writes
 * computed defaults for the main-name and wiki languages only when those keys are absent, then
 * applies the XML preference defaults.
 */
package com.melritra.guidelib.common.preferences

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.preference.PreferenceManager

import com.melritra.guidelib.R
import com.melritra.guidelib.common.model.Translated.Language
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.xeno.read.XenoReadHelper

class SettingsPreferences(private val sharedPreferences: SharedPreferences) {

    /**
     * A null, empty or unknown string gives en. The null is first turned into an empty string, and
     * valueOf("") throws IllegalArgumentException, which the catch turns into the fallback.
     */
    private fun getLanguageFromString(languageString: String?): Language {
        return try {
            Language.valueOf(languageString ?: "")
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Could not get language for languageString $languageString. Returning english.")
            Language.en
        }
    }

    /**
     * init writes no computed default for this key, so it reads en until some value is stored
     * under it.
     */
    val altNameLang: Language get() {
        return getLanguageFromString(sharedPreferences.getString(LANG_ALT_NAME_KEY, ""))
    }

    val mainNameLang: Language get() {
        return getLanguageFromString(sharedPreferences.getString(LANG_MAIN_NAME_KEY, ""))
    }

    val wikiLang: Language get() {
        return getLanguageFromString(sharedPreferences.getString(LANG_WIKI_KEY, ""))
    }

    /**
     * Reads true when the key is absent; xenoLoudness below reads false in that case.
     */
    val xenoLoopRecording: Boolean get() {
        return sharedPreferences.getBoolean(XENO_LOOP_RECORDING_KEY, true)
    }

    val xenoLoudness: Boolean get() {
        return sharedPreferences.getBoolean(XENO_LOUDNESS_KEY, false)
    }

    val xenoSortOrder: XenoReadHelper.XenoSortOrder get() {
        return Companion.getXenoSortOrder(sharedPreferences)
    }

    fun init(context: Context) {
        // The contains check keeps a language the user already chose. Only a missing key gets the
        // default derived from the resources.
        if (!sharedPreferences.contains(LANG_MAIN_NAME_KEY)) {
            with(sharedPreferences.edit()) {
                putString(
                    LANG_MAIN_NAME_KEY,
                    GuideUtils.getDefaultNameLanguage(context.resources).toString()
                )
                apply()
            }
        }
        if (!sharedPreferences.contains(LANG_WIKI_KEY)) {
            with(sharedPreferences.edit()) {
                putString(
                    LANG_WIKI_KEY,
                    GuideUtils.getDefaultWikiLanguage(context.resources).toString()
                )
                apply()
            }
        }
        // With readAgain false, the XML defaults are applied only the first time. They never
        // replace values already stored, including the two language values written just above.
        PreferenceManager.setDefaultValues(context, R.xml.settings_preferences, false)
    }

    companion object {
        private const val TAG = "SettingsPreferences"

        private const val LANG_WIKI_KEY = "LANG_WIKI"

        private const val XENO_LOUDNESS_KEY = "XENO_LOUDNESS"
        private const val XENO_LOOP_RECORDING_KEY = "XENO_LOOP_RECORDING"

        const val LANG_ALT_NAME_KEY = "LANG_ALT_NAME"
        const val LANG_MAIN_NAME_KEY = "LANG_NAME"

        /**
         * This key and getXenoSortOrder are public, so code that holds only a SharedPreferences
         * can read the sort order without an instance of this class.
         */
        const val XENO_SORT_ORDER_KEY = "XENO_SORT_ORDER"

        /**
         * A missing key reads as an empty string, which valueOf rejects, so both a missing value
         * and an unknown one give SONG.
         */
        fun getXenoSortOrder(sharedPreferences: SharedPreferences): XenoReadHelper.XenoSortOrder {
            return try {
                XenoReadHelper.XenoSortOrder.valueOf(sharedPreferences.getString(XENO_SORT_ORDER_KEY, "") ?: "")
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "Could not get xeno sort order. Returning SONG.")
                XenoReadHelper.XenoSortOrder.SONG
            }
        }
    }
}
