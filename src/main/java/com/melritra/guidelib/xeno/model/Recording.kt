/*
 * Holds the metadata of one recording and renders it as a list item, with a title and a message
 * built only from the fields that are present. Instances are mutable. They travel as a Parcelable,
 * so the write and read sequences must keep the same field order. equals compares every field,
 * while hashCode uses only date and id.
 */
package com.melritra.guidelib.xeno.model

import android.os.Parcel
import android.os.Parcelable
import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.common.tool.GuideUtils
import kotlin.time.Duration

class Recording : Parcelable, GuideListItem {

    override val itemType: GuideListItem.ItemType
        get() = GuideListItem.ItemType.RECORDING

    var country: String? = null

    /**
     * Date when this recording was made.
     */
    var date: String? = null

    var entityName: String? = null

    var fileUrl: String? = null
        get() = if (field != null && field!!.startsWith("//")) {
            "https:" + field
        } else {
            field
        }

    /**
     * Becomes the file name in XenoDownloadHelper.getFile; it defaults to the empty string.
     */
    var id: String = ""

    var latitude: Double = 0.0

    /**
     * Duration.ZERO means no length is known, and message then leaves the length out.
     */
    var length: Duration = Duration.ZERO

    var licenseUrl: String? = null

    /**
     * Locations where this recording was made.
     */
    var location: String? = null

    var longitude: Double = 0.0

    var quality: String? = null

    var recordist: String? = null

    var subspecies: String? = null

    var type: String? = null

    var url: String? = null

    constructor()

    /**
     * Reached only through CREATOR.
     */
    private constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

    private val qualityForDisplay: String?
        get() = quality?.takeIf { it != BEST_QUALITY }?.let { "($it)" }

    override val title: String
        get() {
            val typeAndQuality = ArrayList<String>()
            addIfNotEmpty(typeAndQuality, listOf(type, qualityForDisplay))
            val parts = ArrayList<String>()
            addIfNotEmpty(parts, listOf(typeAndQuality.joinToString(SPACE_SEPARATOR), recordist))
            return parts.joinToString(HYPHEN_SEPARATOR)
        }

    override val message: String
        get() {
            val places = ArrayList<String>()
            addIfNotEmpty(places, listOf(location, country))
            val place = places.joinToString(COMMA_SEPARATOR)
            val parts = ArrayList<String>()
            // A length of 90 seconds prints as 1m 30s.
            val lengthText = if (length == Duration.ZERO) "" else length.toString()
            addIfNotEmpty(parts, listOf(place, GuideUtils.formatXmlDate(date), lengthText))
            return parts.joinToString(HYPHEN_SEPARATOR)
        }

    /**
     * Only [date] and [id] are hashed; recordings that are equal always share them.
     */
    override fun hashCode(): Int {
        return GuideUtils.hashCode(
            date,
            id
        )
    }

    override fun equals(other: Any?): Boolean {
        // Any non-Recording, null included, is unequal.
        if (other !is Recording) {
            return false
        }
        // All fifteen properties must match, so equal objects also share date and id, which keeps
        // them consistent with hashCode.
        return country == other.country &&
                date == other.date &&
                entityName == other.entityName &&
                fileUrl == other.fileUrl &&
                id == other.id &&
                latitude == other.latitude &&
                length == other.length &&
                licenseUrl == other.licenseUrl &&
                location == other.location &&
                longitude == other.longitude &&
                quality == other.quality &&
                recordist == other.recordist &&
                subspecies == other.subspecies &&
                type == other.type &&
                url == other.url
    }

    val isDownloaded: Boolean
        get() = fileUrl == null

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "country $country, date $date, entityName $entityName, file $fileUrl, id $id, " +
                "latitude $latitude, length $length, licenseUrl $licenseUrl, location $location, longitude $longitude, " +
                "quality $quality, recordist $recordist, subspecies $subspecies, type $type, url $url"
    }

    /**
     * readFromParcel must read the fields in exactly this order. The length is written as an
     * ISO-8601 string such as PT1M30S, because Parcel has no Duration type.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        parcel.writeString(date)
        parcel.writeString(entityName)
        parcel.writeString(fileUrl)
        parcel.writeString(id)
        parcel.writeDouble(latitude)
        parcel.writeString(length.toIsoString())
        parcel.writeString(licenseUrl)
        parcel.writeString(location)
        parcel.writeDouble(longitude)
        parcel.writeString(quality)
        parcel.writeString(recordist)
        parcel.writeString(subspecies)
        parcel.writeString(type)
        parcel.writeString(url)
    }

    private fun readFromParcel(parcel: Parcel) {
        country = parcel.readString()
        date = parcel.readString()
        entityName = parcel.readString()
        fileUrl = parcel.readString()
        // A null id keeps the default empty string.
        parcel.readString()?.let {
            id = it
        }
        latitude = parcel.readDouble()
        // Parses the ISO form written above; a null string leaves Duration.ZERO.
        parcel.readString()?.let {
            length = Duration.parseIsoString(it)
        }
        licenseUrl = parcel.readString()
        location = parcel.readString()
        longitude = parcel.readDouble()
        quality = parcel.readString()
        recordist = parcel.readString()
        subspecies = parcel.readString()
        type = parcel.readString()
        url = parcel.readString()
    }

    companion object {
        private const val BEST_QUALITY = "A"
        const val COMMA_SEPARATOR = ", "
        /**
         * An en dash with a space on each side.
         */
        const val HYPHEN_SEPARATOR = " – "
        const val SPACE_SEPARATOR = " "

        @JvmField
        val CREATOR = object : Parcelable.Creator<Recording> {
            override fun createFromParcel(parcel: Parcel): Recording = Recording(parcel)
            override fun newArray(size: Int): Array<Recording?> = arrayOfNulls(size)
        }

        /**
         * Adds every non-null, non-empty entry of [source] to [target].
         */
        private fun addIfNotEmpty(target: MutableList<String>, source: List<String?>) {
            source.filterNotNull().forEach {
                if (it.isNotEmpty()) {
                    target.add(it)
                }
            }
        }
    }
}
