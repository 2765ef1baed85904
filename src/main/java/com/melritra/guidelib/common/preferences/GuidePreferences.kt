/*
 * Holds one process-wide set of preference wrappers. The first getInstance call opens the default
 * SharedPreferences and shares that one store among the key entry, settings and usage groups. init
 * forwards to the settings group so it can seed its defaults.
 */
package com.melritra.guidelib.common.preferences

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

class GuidePreferences private constructor(applicationContext: Context) {

    val keyEntry: KeyEntryPreferences
    val settings: SettingsPreferences
    val usage: UsagePreferences

    init {
        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        keyEntry = KeyEntryPreferences(sharedPreferences)
        settings = SettingsPreferences(sharedPreferences)
        usage = UsagePreferences(sharedPreferences)
    }

    fun init(context: Context) {
        settings.init(context)
    }

    companion object {
        private var instance: GuidePreferences? = null

        /**
         * Only the first caller's context is used to build the instance; contexts passed on later
         * calls are ignored.
         */
        fun getInstance(applicationContext: Context): GuidePreferences {
            synchronized(this) {
                if (instance == null) {
                    instance = GuidePreferences(applicationContext)
                }
                return instance!!
            }
        }
    }
}
