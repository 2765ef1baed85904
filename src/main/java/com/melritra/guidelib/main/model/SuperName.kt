/*
 * SuperName is the base for named model objects and holds a Translated name. It looks names up
 * with a language fallback, bases equality and hashing on the name, and parcels the name;
 * subclasses call the parcel methods first, before their own fields.
 */
package com.melritra.guidelib.main.model

import android.os.Parcel

import androidx.core.os.ParcelCompat

import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.model.Translated.Language
import com.melritra.guidelib.common.tool.GuideUtils

open class SuperName() {

    var name: Translated? = null

    /**
     * For enGB with no text, it retries with en, which can fall through to Latin. For any other
     * language it falls back to Latin directly, so a missing German name gives the Latin one. It
     * returns "" when nothing is found.
     */
    fun getName(language: Language?): String {
        var text = name?.getText(language)
        if (text.isNullOrEmpty()) {
            if (language == Language.enGB) {
                text = getName(Language.en)
            } else {
                // Fall back to the Latin name
                text = name?.getText(Language.la)
            }
        }
        return text ?: ""
    }

    /**
     * Null arguments are ignored; the Translated holder is created on the first set.
     */
    fun setName(language: Language?, name: String?) {
        if(language != null && name != null) {
            (this.name ?: run {
                Translated().also {
                    this.name = it
                }
            }).setText(language, name)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is SuperName) {
            return false
        }
        return other.name == name
    }

    override fun hashCode(): Int {
        return GuideUtils.hashCode(name)
    }

    open fun readFromParcel(parcel: Parcel) {
        name = ParcelCompat.readParcelable(parcel, Translated::class.java.classLoader, Translated::class.java)
    }

    override fun toString(): String {
        // Uses the Latin name and yields "" when none is set.
        return getName(Language.la)
    }

    open fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(name, flags)
    }
}
