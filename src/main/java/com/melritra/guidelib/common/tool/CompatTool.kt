/*
 * getParcelable hands the lookup to BundleCompat, which picks the Bundle call that fits the
 * running version. getPackageInfo reads this app's own package entry with no flags, using the
 * flags-object overload from API 33 and the deprecated int overload before that.
 */
package com.melritra.guidelib.common.tool

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.os.BundleCompat

/**
 * Calls whose form depends on the Android version.
 */
object CompatTool {

    /**
     * A null bundle or a missing key gives null.
     */
    fun <T> getParcelable(bundle: Bundle?, key: String, clazz: Class<T>): T? {
        return bundle?.let { BundleCompat.getParcelable(it, key, clazz) }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfo(context: Context): PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
    }
}
