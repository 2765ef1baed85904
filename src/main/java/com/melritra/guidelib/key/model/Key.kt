/*
 * Holds one identification key's scores: an Int for each band or colour of total length, plumage
 * colour, bill length, bill colour and tail length, plus a list of detail string resources. Each
 * category has a get and put pair over its own EnumMap. Reads default to 0, so unscored entries
 * need no filling.
 */
package com.melritra.guidelib.key.model

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import java.util.EnumMap

/**
 * Each instance gets fresh maps and a fresh list from the defaults, but copy() shares them, so
 * changing a copy changes the original; equals compares their contents.
 */
data class Key(
    val totalLengthValues: MutableMap<TotalLength, Int> = EnumMap(TotalLength::class.java),
    val plumageColorValues: MutableMap<PlumageColor, Int> = EnumMap(PlumageColor::class.java),
    val billLengthValues: MutableMap<BillLength, Int> = EnumMap(BillLength::class.java),
    val billColorValues: MutableMap<BillColor, Int> = EnumMap(BillColor::class.java),
    val tailLengthValues: MutableMap<TailLength, Int> = EnumMap(TailLength::class.java),
    val detailStringResources: MutableList<Int> = mutableListOf(),
    @IdRes var parentResId: Int = 0,
    @StringRes var keyTypeStringRes: Int = 0
) {

    /**
     * A null or never-put category reads as 0, the same as an explicit 0; the other getters work
     * the same way.
     */
    fun getTotalLengthValue(totalLength: TotalLength?): Int {
        return totalLengthValues[totalLength] ?: 0
    }

    fun putTotalLengthValue(totalLength: TotalLength, value: Int) {
        totalLengthValues[totalLength] = value
    }

    fun getPlumageColorValue(plumageColor: PlumageColor?): Int {
        return plumageColorValues[plumageColor] ?: 0
    }

    fun putPlumageColorValue(plumageColor: PlumageColor, value: Int) {
        plumageColorValues[plumageColor] = value
    }

    fun getBillLengthValue(billLength: BillLength?): Int {
        return billLengthValues[billLength] ?: 0
    }

    fun putBillLengthValue(billLength: BillLength, value: Int) {
        billLengthValues[billLength] = value
    }

    fun getBillColorValue(billColor: BillColor?): Int {
        return billColorValues[billColor] ?: 0
    }

    fun putBillColorValue(billColor: BillColor, value: Int) {
        billColorValues[billColor] = value
    }

    fun getTailLengthValue(tailLength: TailLength?): Int {
        return tailLengthValues[tailLength] ?: 0
    }

    fun putTailLengthValue(tailLength: TailLength, value: Int) {
        tailLengthValues[tailLength] = value
    }

    /**
     * Duplicates are kept, in insertion order.
     */
    fun addDetailStringResource(@StringRes stringRes: Int) {
        detailStringResources.add(stringRes)
    }

    /**
     * A parentResId of 0 marks a top-level key; any other id makes this key a child.
     */
    fun isChild(): Boolean = parentResId != 0
}
