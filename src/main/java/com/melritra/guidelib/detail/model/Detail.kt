/*
 * Holds the details of one entry: age, length, weight and wingspan ranges, a map drawable,
 * translated wiki text, images grouped by image type and translated descriptions keyed by
 * DescriptionType. It can be sent through a Parcel. Construction pre-fills every image type with
 * an empty list, and addImage, getImages and unparceling rely on that. writeToParcel and
 * readFromParcel must use the same order: the map int, the image lists in ImageType order, the
 * descriptions in DescriptionType order, then age, length, weight, wingspan and wiki.
 */
package com.melritra.guidelib.detail.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.collection.SimpleArrayMap
import androidx.core.os.ParcelCompat
import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.common.model.MinMax
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.tool.GuideUtils

class Detail(): Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Detail> {

            override fun createFromParcel(parcel: Parcel): Detail {
                return Detail(parcel)
            }

            override fun newArray(size: Int): Array<Detail?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Reads a possibly null parcelable of class c, using the class loader of c.
         */
        private fun <T: Parcelable> readParcelable(parcel: Parcel, c: Class<T>) =
                ParcelCompat.readParcelable(parcel, c.classLoader, c)
    }

    var age: MinMax? = null
    var length: MinMax? = null
    @DrawableRes
    var mapDrawableRes = 0
    var weight: MinMax? = null
    var wingspan: MinMax? = null
    var wiki: Translated? = null

    private val images = SimpleArrayMap<Image.ImageType, MutableList<Image>>()
    private val descriptions = SimpleArrayMap<DescriptionType, Translated?>()

    /**
     * The call to this() runs the init block first, so every image list exists before
     * readFromParcel fills them.
     */
    private constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * This block sits after the images declaration, so the map is already created when initialize
     * adds the empty lists.
     */
    init {
        initialize()
    }

    // Helper methods

    fun getWiki(language: Translated.Language): String =
        wiki?.getText(language) ?: wiki?.getText(Translated.Language.en) ?: ""

    private fun initialize() {
        Image.ImageType
                .values()
                .forEach { images.put(it, mutableListOf<Image>()) }
    }

    private fun readFromParcel(parcel: Parcel) {
        mapDrawableRes = parcel.readInt()
        Image
                .ImageType
                .values()
                .forEach { type ->
                    images[type]?.let {
                        // Reads into the list that was already created for this type, which is why
                        // the lists must exist before reading.
                        parcel.readTypedList(it, Image.CREATOR)
                    }
                }
        // Each type gets an entry, even when a null was written, so after unparceling every key is
        // present.
        DescriptionType
                .values()
                .forEach { type ->
                    descriptions.put(type, readParcelable(parcel, Translated::class.java))
                }
        age = readParcelable(parcel, MinMax::class.java)
        length = readParcelable(parcel, MinMax::class.java)
        weight = readParcelable(parcel, MinMax::class.java)
        wingspan = readParcelable(parcel, MinMax::class.java)
        wiki = readParcelable(parcel, Translated::class.java)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        // Anything that is not a Detail, including null, is unequal.
        val detail = other as? Detail ?: return false

        Image.ImageType.values().forEach { type ->
            if (detail.getImages(type) != getImages(type)) {
                return false
            }
        }

        DescriptionType.values().forEach { type ->
            if (detail.getDescription(type) != getDescription(type)) {
                return false
            }
        }

        return detail.mapDrawableRes == mapDrawableRes
                && detail.age == age
                && detail.length == length
                && detail.weight == weight
                && detail.wingspan == wingspan
                && detail.wiki == wiki
    }

    fun addImage(image: Image) {
        images[image.type]?.add(image)
    }

    /**
     * Photographs come first, then paintings.
     */
    fun getAllImages() = getImages(Image.ImageType.photograph) + getImages(Image.ImageType.painting)

    /**
     * Returns null for a null type or for a type with no description stored.
     */
    fun getDescription(type: DescriptionType?) = type?.let { descriptions[it] }

    /**
     * Throws only if the empty list for this type was never put in by initialize.
     */
    fun getImages(imageType: Image.ImageType): List<Image> = images[imageType]
            ?: throw Exception("Unexpected error. The images lists should have been initialized with empty lists.")

    /**
     * Descriptions are hashed as a list in DescriptionType order, which matches the per-type
     * comparison in equals.
     */
    override fun hashCode() =
            GuideUtils.hashCode(age, DescriptionType.values().map { getDescription(it) }, images, length, mapDrawableRes, weight, wiki, wingspan)

    /**
     * A null description is stored as a key with a null value, and getDescription reads that back
     * as null.
     */
    fun setDescription(type: DescriptionType, description: Translated?) = descriptions.put(type, description)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mapDrawableRes)
        Image
                .ImageType
                .values()
                .forEach { parcel.writeTypedList(images[it]) }
        DescriptionType
                .values()
                .forEach {
                    // Null descriptions are written too, keeping one slot per type so that
                    // readFromParcel stays aligned.
                    parcel.writeParcelable(descriptions[it], flags)
                }
        parcel.writeParcelable(age, flags)
        parcel.writeParcelable(length, flags)
        parcel.writeParcelable(weight, flags)
        parcel.writeParcelable(wingspan, flags)
        parcel.writeParcelable(wiki, flags)
    }

}
