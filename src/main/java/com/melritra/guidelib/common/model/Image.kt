/*
 * Describes one image by its file name, kind, optional translated info and origin, date and
 * overlay position, and passes it between components as a Parcelable. writeToParcel and
 * readFromParcel must keep the same field order (date, file, info, origin, type, overlay), because
 * a Parcel is read back in sequence. equals and hashCode cover all six fields, while toString
 * returns only the file name.
 */
package com.melritra.guidelib.common.model

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.melritra.guidelib.common.tool.GuideUtils

class Image(
    var file: String = "",
    var type: ImageType = ImageType.painting,
    var info: Translated? = null,
    var origin: Translated? = null,
    var date: String? = null,
    var overlay: OverlayAlignment = OverlayAlignment.bottom_right
) : Parcelable {

    /**
     * Starts from the constructor defaults, then overwrites every field from the parcel.
     */
    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * Falls back to an empty string when origin is null or has no text for the language.
     */
    fun getOrigin(language: Translated.Language): String {
        return origin?.getText(language) ?: ""
    }

    private fun readFromParcel(parcel: Parcel) {
        date = parcel.readString()
        // A null written for file reads back as an empty string.
        file = parcel.readString() ?: ""
        info = ParcelCompat.readParcelable<Translated>(
            parcel, Translated::class.java.classLoader, Translated::class.java
        )
        origin = ParcelCompat.readParcelable<Translated>(
            parcel, Translated::class.java.classLoader, Translated::class.java
        )
        // Both enums are stored by name and restored with valueOf; a null name gives the default,
        // and an unknown name throws.
        type =
            parcel.readString()?.let { ImageType.valueOf(it) } ?: ImageType.painting
        overlay =
            parcel.readString()?.let { OverlayAlignment.valueOf(it) } ?: OverlayAlignment.bottom_right
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (other !is Image) {
            return false
        }
        return other.file == this.file
                && other.info == this.info
                && other.origin == this.origin
                && other.date == this.date
                && other.type == this.type
                && other.overlay == this.overlay
    }

    /**
     * Combines the same six fields that equals compares.
     */
    override fun hashCode(): Int {
        return GuideUtils.hashCode(
            file, info, origin, date, type, overlay
        )
    }

    override fun toString(): String {
        return file
    }

    /**
     * Write order must match the read order in readFromParcel exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(file)
        parcel.writeParcelable(info, flags)
        parcel.writeParcelable(origin, flags)
        parcel.writeString(type.toString())
        parcel.writeString(overlay.toString())
    }

    enum class ImageType {
        painting,
        photograph
    }

    enum class OverlayAlignment {
        top_left,
        top_right,
        bottom_left,
        bottom_right
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Image> {
            override fun createFromParcel(parcel: Parcel) = Image(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Image>(size)
        }
    }
}
