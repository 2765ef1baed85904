/*
 * Persists the key-entry selections as enum names in SharedPreferences: total length, plumage
 * colors, bill length, bill colors and tail length. Single choices are stored as name strings and
 * multi-selections as string sets, and each is read back with valueOf. Every getter reads the
 * store afresh. A getter falls back to NOT_SELECTED or an empty set when nothing is stored or when
 * a stored name matches no constant. Every write ends with apply(), so the in-memory value changes
 * at once and the disk write happens in the background.
 */
package com.melritra.guidelib.common.preferences

import android.content.SharedPreferences
import android.util.Log

import com.melritra.guidelib.key.model.BillColor
import com.melritra.guidelib.key.model.BillLength
import com.melritra.guidelib.key.model.PlumageColor
import com.melritra.guidelib.key.model.TailLength
import com.melritra.guidelib.key.model.TotalLength

class KeyEntryPreferences(private val sharedPreferences: SharedPreferences) {

    /**
     * Resets every selection in one edit. The single values become the literal NOT_SELECTED, which
     * the getters parse back to the NOT_SELECTED constants. Passing null to putStringSet removes
     * the two color sets, so their getters return empty sets.
     */
    fun clear() {
        with(sharedPreferences.edit()) {
            putString(TOTAL_LENGTH_KEY, "NOT_SELECTED")
            putStringSet(PLUMAGE_COLORS_KEY, null)
            putString(BILL_LENGTH_KEY, "NOT_SELECTED")
            putStringSet(BILL_COLORS_KEY, null)
            putString(TAIL_LENGTH_KEY, "NOT_SELECTED")
            apply()
        }
    }

    /**
     * If the stored set holds even one name that BillColor lacks, valueOf throws inside map and
     * the catch returns an empty set. The valid names in that set are discarded too.
     */
    val billColors: Set<BillColor> get() =
        try {
            // A missing key gives null here, which the elvis turns into an empty set without
            // reaching the catch.
            sharedPreferences.getStringSet(BILL_COLORS_KEY, null)
                ?.map { colorString -> BillColor.valueOf(colorString) }
                ?.toSet() ?: setOf()
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Could not get bill colors key entry. Returning an empty set.")
            setOf<BillColor>()
        }

    /**
     * A missing key and a stored null both fall back to the literal NOT_SELECTED, so the catch
     * runs only for a stored name that BillLength lacks.
     */
    val billLength: BillLength get() {
        return try {
            BillLength.valueOf(
                sharedPreferences.getString(BILL_LENGTH_KEY, "NOT_SELECTED") ?: "NOT_SELECTED"
            )
        } catch (e: IllegalArgumentException) {
            val billLength = BillLength.NOT_SELECTED
            Log.e(TAG, "Could not get bill length key entry. Returning default value $billLength.")
            billLength
        }
    }

    /**
     * Follows the same rules as billColors: a missing key gives an empty set, and one unknown name
     * empties the whole result.
     */
    val plumageColors: Set<PlumageColor> get() =
        try {
            sharedPreferences.getStringSet(PLUMAGE_COLORS_KEY, null)
                ?.map { colorString -> PlumageColor.valueOf(colorString) }?.toSet() ?: setOf()
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Could not get plumage colors key entry. Returning an empty set.")
            setOf<PlumageColor>()
        }

    /**
     * A missing value parses as NOT_SELECTED; an unknown stored name is logged and also yields
     * NOT_SELECTED.
     */
    val tailLength: TailLength get() {
        return try {
            TailLength.valueOf(
                sharedPreferences.getString(TAIL_LENGTH_KEY, "NOT_SELECTED") ?: "NOT_SELECTED"
            )
        } catch (e: IllegalArgumentException) {
            val tailLength = TailLength.NOT_SELECTED
            Log.e(TAG, "Could not get tail length key entry. Returning default value $tailLength.")
            tailLength
        }
    }

    /**
     * Behaves like tailLength: a missing or unknown value gives TotalLength.NOT_SELECTED.
     */
    val totalLength: TotalLength get() {
        return try {
            TotalLength.valueOf(
                sharedPreferences.getString(TOTAL_LENGTH_KEY, "NOT_SELECTED") ?: "NOT_SELECTED"
            )
        } catch (e: IllegalArgumentException) {
            val totalLength = TotalLength.NOT_SELECTED
            Log.e(TAG, "Could not get total length key entry. Returning default value $totalLength.")
            totalLength
        }
    }

    /**
     * Stores each color's toString. The getter parses these strings with valueOf, so they must
     * stay equal to the enum names. An empty set is stored as an empty set and reads back as
     * empty.
     */
    fun setBillColors(billColors: Set<BillColor>) {
        with(sharedPreferences.edit()) {
            putStringSet(BILL_COLORS_KEY, billColors.map { it.toString() }.toSet())
            apply()
        }
    }

    /**
     * The getter reads this string back with BillLength.valueOf.
     */
    fun setBillLength(billLength: BillLength) {
        with(sharedPreferences.edit()) {
            putString(BILL_LENGTH_KEY, billLength.toString())
            apply()
        }
    }

    fun setPlumageColors(plumageColors: Set<PlumageColor>) {
        with(sharedPreferences.edit()) {
            putStringSet(PLUMAGE_COLORS_KEY, plumageColors.map { it.toString() }.toSet())
            apply()
        }
    }

    fun setTailLength(tailLength: TailLength) {
        with(sharedPreferences.edit()) {
            putString(TAIL_LENGTH_KEY, tailLength.toString())
            apply()
        }
    }

    fun setTotalLength(totalLength: TotalLength) {
        with(sharedPreferences.edit()) {
            putString(TOTAL_LENGTH_KEY, totalLength.toString())
            apply()
        }
    }

    /**
     * These keys live in the same default store as the settings and usage wrappers, so they must
     * not clash with those wrappers' keys.
     */
    companion object {
        private const val TAG = "KeyEntryPreferences"

        private const val TOTAL_LENGTH_KEY = "KEY_ENTRY_TOTAL_LENGTH"
        private const val PLUMAGE_COLORS_KEY = "KEY_ENTRY_PLUMAGE_COLORS"
        private const val BILL_LENGTH_KEY = "KEY_ENTRY_BILL_LENGTH"
        private const val BILL_COLORS_KEY = "KEY_ENTRY_BILL_COLORS"
        private const val TAIL_LENGTH_KEY = "KEY_ENTRY_TAIL_LENGTH"
    }
}
