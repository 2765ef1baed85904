package com.melritra.guidelib.common.activity

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.melritra.guidelib.common.preferences.GuidePreferences

/**
 * AbstractGuideActivity implements everything except activityHelper, which is left to subclasses.
 */
interface GuideActivityCallback {
    val activityHelper: ActivityHelperInterface
    val activity: FragmentActivity
    val guidePreferences: GuidePreferences
    val model: GuideViewModel
    val state: GuideState

    /**
     * Returns [XenoRead] entity alternative names.
     * @param entityName Name of the [XenoRead] entity.
     * @return List of alt names.
     */
    fun getXenoAltNames(entityName: String): List<String>

    /**
     * Returns the exempt subspecies names for the given entity.
     */
    fun getXenoExemptSubspecies(entityName: String): List<String>

    /**
     * Displays a toast to user. Cancels any current toast.
     */
    fun displayToast(text: String)

    /**
     * Resolves the string resource, then behaves like the text overload.
     */
    fun displayToast(@StringRes resId: Int)

    /**
     * Requests location permission to user.
     */
    fun requestLocationPermission()
}
