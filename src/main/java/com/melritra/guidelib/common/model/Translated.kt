/*
 * Stores one text per language in a map keyed by Translated.Language, which also accepts a null
 * key, and parcels the entries as a count followed by name and text pairs. equals and hashCode
 * both look only at the enum's languages, so a text stored under the null language never affects
 * them. toString prefers la, then en.
 */
package com.melritra.guidelib.common.model

import android.os.Parcel
import android.os.Parcelable
import androidx.collection.SimpleArrayMap
import com.melritra.guidelib.common.tool.GuideUtils

/**
 * A text in multiple languages.
 */
class Translated() : Parcelable {

    private val texts: SimpleArrayMap<Language?, String?> = SimpleArrayMap()

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    private fun readFromParcel(parcel: Parcel) {
        // The parcel holds a count, then one language name and text per entry, as written by
        // writeToParcel. A null name stands for the null language.
        repeat(times = parcel.readInt()) {
            parcel.readString().let { languageString ->
                val text = parcel.readString()
                // Language.valueOf throws for a name that is not in the enum, and a repeated
                // language keeps the last text read.
                texts.put(languageString?.let { Language.valueOf(it) }, text)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (other !is Translated) {
            return false
        }

        Language.values().forEach { language ->
            if (other.getText(language) != getText(language)) {
                return false
            }
        }

        return true
    }

    fun getText(language: Language?): String? = texts[language]

    /**
     * Hashes the same per-language list that equals compares, so equal objects get equal hashes.
     */
    override fun hashCode(): Int = GuideUtils.hashCode(Language.values().map { language -> getText(language) })

    fun setText(language: Language?, text: String?) {
        texts.put(language, text)
    }

    override fun toString(): String {
        // For example, texts for en and de yield the en text; with neither la nor en, an empty
        // string is returned.
        return texts[Language.la] ?: texts[Language.en] ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(texts.size())
        for (index in 0 until texts.size()) {
            parcel.writeString(texts.keyAt(index)?.toString())
            parcel.writeString(texts.valueAt(index))
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Translated> = object : Parcelable.Creator<Translated> {
            override fun createFromParcel(parcel: Parcel): Translated = Translated(parcel)

            override fun newArray(size: Int): Array<Translated?> = arrayOfNulls(size)
        }
    }

    /**
     * The constant names are written to parcels and matched against XML Language attributes
     * through valueOf, so renaming one breaks reading of existing data.
     */
    enum class Language {
        ca,
        cs,
        da,
        de,
        en,
        enGB,
        es,
        et,
        fi,
        fr,
        hr,
        hu,
        // "is" is a Kotlin keyword, hence the backticks
        `is`,
        it,
        la,
        lt,
        lv,
        nl,
        no,
        pl,
        pt,
        ru,
        sk,
        sl,
        sv,
        tr,
        uk
    }
}
