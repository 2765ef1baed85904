/*
 * Holds one process-wide guide state and carries it across Bundle save and restore as a
 * Parcelable. The state is the selected image and entity, four flags, the last latitude and
 * longitude, and a float maximum. getInstance creates the shared instance lazily. createFromBundle
 * fills it from a Bundle only while none exists, so it must run before the first getInstance call
 * to restore anything. saveToBundle writes the current instance under a fixed key. writeToParcel
 * and readFromParcel must use the same field order, and that order is not the order of
 * declaration.
 */
package com.melritra.guidelib.common.activity

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.common.tool.CompatTool
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.main.model.Entity
import java.util.Locale
import kotlin.jvm.JvmField

class GuideState private constructor() : Parcelable {

    var clickedImage: Image? = null
    var entity: Entity? = null
    var isEulaDisplayed = false
    var isDetailPurchased = false
    var isLicenseVerified = false
    var isLocationPermissionRequested = false
    var lastLatitude = 0.0
    var lastLongitude = 0.0
    var maxKeyValue = 0f

    /**
     * Used only by CREATOR, which rebuilds a state from data that writeToParcel produced.
     */
    private constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * The order must match writeToParcel exactly: image, entity, EULA flag, latitude, longitude,
     * purchase flag, license flag, permission flag, max value; a mismatch shifts every later read.
     */
    private fun readFromParcel(parcel: Parcel) {
        clickedImage = ParcelCompat.readParcelable(parcel, Image::class.java.classLoader, Image::class.java)
        entity = ParcelCompat.readParcelable(parcel, Entity::class.java.classLoader, Entity::class.java)
        // Booleans travel as ints, and any value other than 1 reads back as false.
        isEulaDisplayed = parcel.readInt() == 1
        lastLatitude = parcel.readDouble()
        lastLongitude = parcel.readDouble()
        isDetailPurchased = parcel.readInt() == 1
        isLicenseVerified = parcel.readInt() == 1
        isLocationPermissionRequested = parcel.readInt() == 1
        maxKeyValue = parcel.readFloat()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        // A null or non-GuideState argument gives false; otherwise all nine fields must be equal,
        // with the doubles and the float compared by ==.
        val guideState = other as? GuideState ?: return false
        return guideState.clickedImage == clickedImage &&
                guideState.entity == entity &&
                guideState.isEulaDisplayed == isEulaDisplayed &&
                guideState.lastLatitude == lastLatitude &&
                guideState.lastLongitude == lastLongitude &&
                guideState.isDetailPurchased == isDetailPurchased &&
                guideState.isLicenseVerified == isLicenseVerified &&
                guideState.isLocationPermissionRequested == isLocationPermissionRequested &&
                guideState.maxKeyValue == maxKeyValue
    }

    /**
     * Hashes exactly the nine fields that equals compares.
     */
    override fun hashCode(): Int {
        return GuideUtils.hashCode(
            clickedImage,
            entity,
            isEulaDisplayed,
            lastLatitude,
            lastLongitude,
            isDetailPurchased,
            isLicenseVerified,
            isLocationPermissionRequested,
            maxKeyValue
        )
    }

    /**
     * Locale.US fixes the decimal separator as a dot, so a latitude of 1.5 prints as 1.500000
     * whatever the device locale is.
     */
    override fun toString(): String {
        return String.format(
            Locale.US,
            "clickedImage %s, " +
                    "entity %s, " +
                    "eulaDisplayed %b, " +
                    "lastLatitude %f, " +
                    "lastLongitude %f, " +
                    "detailPurchased %b, " +
                    "licenseVerified %b, " +
                    "locationPermissionRequested %b, " +
                    "maxKeyValue %f",
            clickedImage,
            entity,
            isEulaDisplayed,
            lastLatitude,
            lastLongitude,
            isDetailPurchased,
            isLicenseVerified,
            isLocationPermissionRequested,
            maxKeyValue
        )
    }

    /**
     * A null image or entity is written as a null marker and reads back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(clickedImage, flags)
        parcel.writeParcelable(entity, flags)
        parcel.writeInt(if (isEulaDisplayed) 1 else 0)
        parcel.writeDouble(lastLatitude)
        parcel.writeDouble(lastLongitude)
        parcel.writeInt(if (isDetailPurchased) 1 else 0)
        parcel.writeInt(if (isLicenseVerified) 1 else 0)
        parcel.writeInt(if (isLocationPermissionRequested) 1 else 0)
        parcel.writeFloat(maxKeyValue)
    }

    companion object {
        private const val GUIDE_STATE_KEY = "GUIDE_STATE_KEY"
        /**
         * Null until getInstance is called or createFromBundle finds a saved state.
         */
        private var instance: GuideState? = null

        @JvmField
        val CREATOR = object : Parcelable.Creator<GuideState> {
            override fun createFromParcel(parcel: Parcel): GuideState {
                return GuideState(parcel)
            }

            override fun newArray(size: Int): Array<GuideState?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Does nothing while an instance exists, so a live state is never overwritten by a saved
         * one; if the lookup yields null, instance stays null and getInstance later creates an
         * empty state.
         */
        fun createFromBundle(bundle: Bundle?) {
            if (instance == null) {
                instance = CompatTool.getParcelable(
                    bundle,
                    GUIDE_STATE_KEY,
                    GuideState::class.java
                )
            }
        }

        /**
         * The local copy allows a smart cast on the mutable companion property.
         */
        fun getInstance(): GuideState {
            var instance = instance

            if (instance == null) {
                instance = GuideState()
                GuideState.instance = instance
            }

            return instance
        }

        /**
         * Writes null if getInstance was never called, so a later createFromBundle then restores
         * nothing.
         */
        fun saveToBundle(bundle: Bundle) {
            bundle.putParcelable(GUIDE_STATE_KEY, instance)
        }
    }
}
