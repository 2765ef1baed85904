/*
 * Stores usage state in the shared default store: detail and list modes, breeding and wintering
 * regions, image rotation, a xeno download index and a per-installation id. Enum values are kept
 * as name strings, parsed with valueOf, and replaced by defaults when the stored data is bad.
 * detailMode and getDistributionRegion also overwrite a bad stored value so later reads succeed.
 * Changing the list mode or a region resets the xeno download index to 0 in the same edit. The
 * companion's isAlpha lets callers check the list mode from a bare SharedPreferences.
 */
package com.melritra.guidelib.common.preferences

import android.content.SharedPreferences
import android.util.Log

import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.detail.fragment.DetailFragmentFactory.DetailMode
import com.melritra.guidelib.main.activity.DistributionType
import com.melritra.guidelib.main.model.Region

import java.util.UUID

class UsagePreferences(private val sharedPreferences: SharedPreferences) {

    /**
     * Any type other than BREEDING maps to the wintering key.
     */
    private fun getRegionKey(type: DistributionType): String {
        return if (DistributionType.BREEDING == type) REGION_BREEDING_KEY else REGION_WINTERING_KEY
    }

    /**
     * A missing key reads as the default's name. A stored unknown name is logged and overwritten
     * with FACTS through setDetailMode, so the next read parses cleanly. This catch takes any
     * Exception, not only IllegalArgumentException.
     */
    val detailMode: DetailMode get() {
        return try {
            DetailMode.valueOf(
                sharedPreferences.getString(DETAIL_MODE_KEY, DETAIL_MODE_DEFAULT.toString())
                    ?: DETAIL_MODE_DEFAULT.toString()
            )
        } catch (e: Exception) {
            Log.w(
                TAG,
                "Cannot get detail mode. Setting and returning default detail mode, $DETAIL_MODE_DEFAULT."
            )
            setDetailMode(DETAIL_MODE_DEFAULT)
            DETAIL_MODE_DEFAULT
        }
    }

    /**
     * Returns null when no region is stored for the type. A name that Region lacks is cleared
     * through setDistributionRegion(type, null), which also resets the download index to 0.
     */
    fun getDistributionRegion(type: DistributionType): Region? =
        try {
            sharedPreferences.getString(getRegionKey(type), null)?.let { Region.valueOf(it) }
        } catch (e: IllegalArgumentException) {
            Log.w(
                TAG,
                "Could not get region for distribution type, $type. Setting and returning null."
            )
            setDistributionRegion(type, null)
            null
        }

    /**
     * Returns 0 when no rotation has been stored.
     */
    val imageKeyRotation: Int get() {
        return sharedPreferences.getInt(IMAGE_KEY_ROTATION_KEY, 0)
    }

    /**
     * Treats a missing key and an empty string alike. The first call that finds no id creates a
     * random UUID, saves it and returns it, so later calls return that same stored value.
     */
    fun getInstallationId(): String {
        return (sharedPreferences.getString(INSTALLATION_ID_KEY, "") ?: "")
            .let { installationId ->
                if (installationId == "") {
                    UUID.randomUUID().toString().let { uuid ->
                        with(sharedPreferences.edit()) {
                            putString(INSTALLATION_ID_KEY, uuid)
                            apply()
                        }
                        uuid
                    }
                } else {
                    installationId
                }
            }
    }

    val listMode: ListMode get() {
        return Companion.getListMode(sharedPreferences)
    }

    fun getXenoDownloadIndex(): Int {
        return sharedPreferences.getInt(XENO_DOWNLOAD_INDEX_KEY, 0)
    }

    val isAlpha: Boolean get() {
        return Companion.isAlpha(sharedPreferences)
    }

    val isCompact: Boolean get() = ListMode.ALPHA_COMPACT == listMode || ListMode.SYST_COMPACT == listMode

    fun setDetailMode(detailMode: DetailMode) {
        with(sharedPreferences.edit()) {
            putString(DETAIL_MODE_KEY, detailMode.toString())
            apply()
        }
    }

    /**
     * A null region makes putString remove the key, so getDistributionRegion then returns null for
     * that type. Writing the index in the same edit applies the reset together with the region
     * change.
     */
    fun setDistributionRegion(type: DistributionType, region: Region?) {
        with(sharedPreferences.edit()) {
            putString(getRegionKey(type), region?.toString())
            putInt(XENO_DOWNLOAD_INDEX_KEY, 0)
            apply()
        }
    }

    /**
     * Kotlin's % keeps the sign of the left operand. For example, 450 is stored as 90, 360 as 0,
     * and -90 stays -90.
     */
    fun setImageKeyRotation(rotation: Int) {
        with(sharedPreferences.edit()) {
            putInt(IMAGE_KEY_ROTATION_KEY, rotation % 360)
            apply()
        }
    }

    /**
     * Resets the xeno download index to 0 in the same edit as the mode change.
     */
    fun setListMode(listMode: ListMode) {
        with(sharedPreferences.edit()) {
            putString(LIST_MODE_KEY, listMode.toString())
            putInt(XENO_DOWNLOAD_INDEX_KEY, 0)
            apply()
        }
    }

    fun setXenoDownloadIndex(index: Int) {
        with(sharedPreferences.edit()) {
            putInt(XENO_DOWNLOAD_INDEX_KEY, index)
            apply()
        }
    }

    companion object {
        private const val TAG = "UsagePreferences"

        private const val INSTALLATION_ID_KEY = "INSTALLATION_ID"
        private const val REGION_BREEDING_KEY = "REGION_BREEDING"
        private const val REGION_WINTERING_KEY = "REGION_WINTERING"
        private const val XENO_DOWNLOAD_INDEX_KEY = "XENO_DOWNLOAD_INDEX"

        private const val LIST_MODE_KEY = "LIST_MODE"
        /**
         * Used both when the key is absent and when the stored name matches no ListMode.
         */
        private val LIST_MODE_DEFAULT = ListMode.SYST_GROUP

        private const val DETAIL_MODE_KEY = "DETAILS_MODE"
        private val DETAIL_MODE_DEFAULT = DetailMode.FACTS

        private const val IMAGE_KEY_ROTATION_KEY = "IMAGE_KEY_ROTATION"

        /**
         * A null from getString also falls back to the default's name, so the catch runs only for
         * an unknown stored name.
         */
        private fun getListMode(sharedPreferences: SharedPreferences): ListMode {
            return try {
                ListMode.valueOf(
                    sharedPreferences.getString(
                        LIST_MODE_KEY,
                        LIST_MODE_DEFAULT.toString()
                    ) ?: LIST_MODE_DEFAULT.toString()
                )
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "Cannot get list mode. Returning default list mode, $LIST_MODE_DEFAULT.")
                LIST_MODE_DEFAULT
            }
        }

        /**
         * True only for the three ALPHA modes. An unreadable list mode resolves to SYST_GROUP and
         * therefore returns false.
         */
        fun isAlpha(sharedPreferences: SharedPreferences): Boolean {
            return listOf(
                ListMode.ALPHA,
                ListMode.ALPHA_COMPACT,
                ListMode.ALPHA_DOWN
            ).contains(getListMode(sharedPreferences))
        }
    }
}
