/*
 * Entity is one list entry that carries a translated name from SuperName, together with resource
 * ids, a float key value, a thumbnail string and two sets of Region values. It is written to a
 * Parcel in a fixed field order, and the Parcel constructor reads the fields back in that same
 * order, so the two methods must change together. The breeding and wintering sets are filled
 * either from comma-separated Region names or from parcelled names, and both paths resolve names
 * with Region.valueOf. Equality and hashing cover the content fields but leave out index and
 * isExpanded.
 */
package com.melritra.guidelib.main.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.XmlRes

import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.common.tool.GuideUtils

import java.util.EnumSet

class Entity() : SuperName(), Parcelable,
    GuideListItem {

    /**
     * Created on first access as an EnumSet, so it holds no duplicates and iterates in Region
     * declaration order, which is also the order it is parcelled in.
     */
    val breeding: MutableSet<Region> by lazy {
        EnumSet.noneOf(Region::class.java)
    }

    @XmlRes
    var detailXmlRes = 0

    var index = 0

    var isExpanded = false

    var keyResIds: MutableList<Int>? = null

    @StringRes
    var keyTypeStringRes = 0

    var keyValue = 0f

    @IdRes
    var taxonomyResId = 0

    var thumbnail: String? = null

    val wintering: MutableSet<Region> by lazy {
        EnumSet.noneOf(Region::class.java)
    }

    override val itemType: GuideListItem.ItemType get() = GuideListItem.ItemType.ENTITY

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * Clears the set and then adds one Region per name: "DE,FR" adds DE and FR, and "DE" adds DE.
     * A name must match a constant exactly, so " FR" with a space makes valueOf throw
     * IllegalArgumentException.
     */
    private fun setRegionSet(regionSet: MutableSet<Region>, commaSeparated: String?) {
        regionSet.clear()
        if (!commaSeparated.isNullOrEmpty()) {
            if (commaSeparated.contains(",")) {
                commaSeparated.split(",").forEach { s ->
                    regionSet.add(Region.valueOf(s))
                }
            } else {
                regionSet.add(Region.valueOf(commaSeparated))
            }
        }
    }

    /**
     * Creates keyResIds on the first add, so the list stays null until an id is added.
     */
    fun addKeyResId(@IdRes keyResId: Int) {
        (keyResIds ?: mutableListOf<Int>().also {
            keyResIds = it
        }).add(keyResId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * index and isExpanded are not compared, so two entries that differ only in list position or
     * expansion state are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Entity) {
            return false
        }
        return super.equals(other) &&
                other.detailXmlRes == detailXmlRes &&
                other.keyResIds == keyResIds &&
                other.keyTypeStringRes == keyTypeStringRes &&
                other.keyValue == keyValue &&
                other.taxonomyResId == taxonomyResId &&
                other.thumbnail == thumbnail &&
                other.breeding == breeding &&
                other.wintering == wintering
    }

    /**
     * Hashes exactly the fields that equals compares, which keeps the two consistent.
     */
    override fun hashCode(): Int {
        return GuideUtils.hashCode(
            super.hashCode(),
            detailXmlRes,
            keyResIds,
            keyTypeStringRes,
            keyValue,
            taxonomyResId,
            thumbnail,
            breeding,
            wintering
        )
    }

    /**
     * Appends to keyResIds and to the region sets without clearing them, so it expects a fresh
     * instance such as the Parcel constructor provides.
     */
    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        detailXmlRes = parcel.readInt()
        // The flag travels as an int, where 1 means true and any other value means false.
        isExpanded = parcel.readInt() == 1
        keyTypeStringRes = parcel.readInt()
        index = parcel.readInt()
        taxonomyResId = parcel.readInt()
        thumbnail = parcel.readString()
        // A count followed by that many ids; a count of 0 adds nothing and leaves keyResIds null
        // on a fresh instance.
        parcel.readInt().let {
            if (it > 0) {
                repeat(it) {
                    addKeyResId(parcel.readInt())
                }
            }
        }
        keyValue = parcel.readFloat()
        // Each region arrives as its enum name; a null string is skipped instead of added.
        repeat(parcel.readInt()) {
            parcel.readString()?.let { s ->
                breeding.add(Region.valueOf(s))
            }
        }
        repeat(parcel.readInt()) {
            parcel.readString()?.let { s ->
                wintering.add(Region.valueOf(s))
            }
        }
    }

    /**
     * Sets the breeding regions from comma-separated region codes.
     * @param commaSeparated Comma-separated [Region] names. Null or empty leaves no breeding region.
     */
    fun setBreeding(commaSeparated: String?) {
        setRegionSet(breeding, commaSeparated)
    }

    /**
     * Sets the wintering regions from comma-separated region codes.
     * @param commaSeparated Comma-separated [Region] names. Null or empty leaves no wintering region.
     */
    fun setWintering(commaSeparated: String?) {
        setRegionSet(wintering, commaSeparated)
    }

    /**
     * The super name comes first, then every field in the exact order that readFromParcel
     * consumes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(detailXmlRes)
        parcel.writeInt(if (isExpanded) 1 else 0)
        parcel.writeInt(keyTypeStringRes)
        parcel.writeInt(index)
        parcel.writeInt(taxonomyResId)
        parcel.writeString(thumbnail)
        // A null list is written as a count of 0, so it reads back as null.
        keyResIds?.also {
            parcel.writeInt(it.size)
            it.forEach { resId ->
                parcel.writeInt(resId)
            }
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeFloat(keyValue)
        parcel.writeInt(breeding.size)
        // Enum toString returns the constant name, which valueOf in readFromParcel turns back into
        // the same Region.
        breeding.forEach {
            parcel.writeString(it.toString())
        }
        parcel.writeInt(wintering.size)
        wintering.forEach {
            parcel.writeString(it.toString())
        }
    }

    companion object {
        /**
         * Android looks up CREATOR as a static field; JvmField exposes it as one.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Entity> = object : Parcelable.Creator<Entity> {
            override fun createFromParcel(parcel: Parcel): Entity {
                return Entity(parcel)
            }

            override fun newArray(size: Int): Array<Entity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
