/*
 * Holds a numeric range with a unit, renders it as text such as "2–5 cm", compares ranges with a
 * tolerance and moves through a Parcel. toString(Context) formats the bounds with decimalFormat
 * and appends the unit's string resource, or the enum name when no context is given. writeToParcel
 * and the Parcel constructor must keep the same order: min, max, then the unit name.
 */
package com.melritra.guidelib.common.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.melritra.guidelib.R
import com.melritra.guidelib.common.tool.GuideUtils
import java.text.DecimalFormat

class MinMax(
    var min: Double = 0.0,
    var max: Double = 0.0,
    var unit: Unit = Unit.undef
) : Parcelable {

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 1.234 prints as 1.23 and 2.0
     * as 2; the decimal separator follows the default locale.
     */
    private val decimalFormat = DecimalFormat("#.##")

    override fun toString(): String = toString(null)

    /**
     * A bound of zero counts as open: min 0 and max 5 give "–5 cm", and min 1.5 and max 0 give
     * "1.5– cm". Equal bounds 2 and 2 give "2 cm", while both bounds zero or an undef unit give an
     * empty string.
     */
    fun toString(context: Context?): String {
        if (unit == Unit.undef) {
            return ""
        }

        if (GuideUtils.equalsSmallDiffAllowed(min, 0.0) && GuideUtils.equalsSmallDiffAllowed(max, 0.0)) {
            return ""
        }

        val sb = StringBuilder()
        if (GuideUtils.equalsSmallDiffAllowed(min, max)) {
            sb.append(decimalFormat.format(min))
        } else {
            if (GuideUtils.equalsSmallDiffAllowed(min, 0.0)) {
                sb.append(FROM_TO_SYMBOL).append(decimalFormat.format(max))
            } else if (GuideUtils.equalsSmallDiffAllowed(max, 0.0)) {
                sb.append(decimalFormat.format(min)).append(FROM_TO_SYMBOL)
            } else {
                sb.append(decimalFormat.format(min)).append(FROM_TO_SYMBOL).append(decimalFormat.format(max))
            }
        }
        sb.append(" ").append(context?.getString(unit.resId) ?: unit.toString())
        return sb.toString()
    }

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    private fun readFromParcel(parcel: Parcel) {
        min = parcel.readDouble()
        max = parcel.readDouble()
        // A missing unit name leaves the default undef; an unknown name makes valueOf throw.
        parcel.readString()?.let { string ->
            unit = Unit.valueOf(string)
        }
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        val otherMinMax = other as? MinMax ?: return false
        return GuideUtils.equalsSmallDiffAllowed(otherMinMax.min, min) &&
                GuideUtils.equalsSmallDiffAllowed(otherMinMax.max, max) &&
                otherMinMax.unit == unit
    }

    // Only the unit, since equals lets the bounds differ a little.
    override fun hashCode(): Int = GuideUtils.hashCode(unit)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(min)
        parcel.writeDouble(max)
        parcel.writeString(unit.toString())
    }

    companion object {
        // "–" is an EN DASH (0x2013)
        private const val FROM_TO_SYMBOL = "–"

        @JvmField
        val CREATOR: Parcelable.Creator<MinMax> = object : Parcelable.Creator<MinMax> {
            override fun createFromParcel(parcel: Parcel): MinMax = MinMax(parcel)

            override fun newArray(size: Int): Array<MinMax?> = arrayOfNulls(size)
        }
    }

    enum class Unit(val resId: Int) {
        cm(R.string.unit_cm), g(R.string.unit_g), kg(R.string.unit_kg), undef(R.string.unit_undef), year(R.string.unit_year)
    }
}
