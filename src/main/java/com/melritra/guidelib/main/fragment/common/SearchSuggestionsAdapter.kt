/*
 * Supplies search suggestions to a cursor-based suggestion widget. Each query builds a new
 * in-memory cursor that scans the item list for Entity names containing the typed text, checking
 * main-name matches first and then alt-name matches when the layout is not compact, with at most
 * 25 rows in total. The cursor keeps the shown strings and their item indexes in two parallel
 * lists, so getEntityIndex maps a chosen row back to its position in the full list. The cursor
 * exposes column 0 "_id" as the row position and column 1 as the suggestion text.
 */
package com.melritra.guidelib.main.fragment.common

import android.content.Context
import android.database.AbstractCursor
import android.database.Cursor
import androidx.cursoradapter.widget.SimpleCursorAdapter
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.main.model.Entity
import java.util.Locale

class SearchSuggestionsAdapter(context: Context, guideCallback: GuideActivityCallback, items: List<GuideListItem>) :
    SimpleCursorAdapter(context, R.layout.main_spinner_item, null, visible, viewIds, 0) {

    companion object {
        /**
         * CursorAdapter needs the "_id" column, and the cursor answers column 0 through getLong
         * and column 1 through getString.
         */
        private val fields = arrayOf("_id", "suggestion")

        private val visible = arrayOf("suggestion")
        private val viewIds = intArrayOf(R.id.text)
        /**
         * The cap is shared by both languages, so 25 main-name matches leave no room for alt-name
         * matches.
         */
        private const val MAX_SUGGESTIONS = 25
    }

    private val items: List<GuideListItem>
    private val includeAltName: Boolean
    private val altNameLang: Translated.Language
    private val mainNameLang: Translated.Language

    /**
     * Holds the most recently built cursor, so it can be closed when the next query replaces it.
     */
    private var suggestionsCursor: SuggestionsCursor? = null

    init {
        this.items = items
        // These preferences are read once, and later changes only take effect in a new adapter.
        this.includeAltName = !guideCallback.guidePreferences.usage.isCompact
        this.altNameLang = guideCallback.guidePreferences.settings.altNameLang
        this.mainNameLang = guideCallback.guidePreferences.settings.mainNameLang
    }

    /**
     * Returns -1 before any suggestions are shown, or for a position past the last suggestion.
     * Reads the cursor the list shows, so a position maps to the row the user sees.
     */
    fun getEntityIndex(suggestionPosition: Int): Int {
        return (cursor as? SuggestionsCursor)?.getEntityIndex(suggestionPosition) ?: -1
    }

    /**
     * The new cursor is stored before the old one is closed.
     */
    override fun runQueryOnBackgroundThread(constraint: CharSequence?): Cursor {
        val oldCursor = suggestionsCursor
        suggestionsCursor = SuggestionsCursor(constraint)

        // The previous cursor is replaced by the new one, so it can be closed
        oldCursor?.close()

        return suggestionsCursor!!
    }

    private inner class SuggestionsCursor(constraint: CharSequence?) : AbstractCursor() {

        private val suggestions: MutableList<String>
        private val entityIndexes: MutableList<Int>

        init {
            suggestions = ArrayList(MAX_SUGGESTIONS)
            entityIndexes = ArrayList(MAX_SUGGESTIONS)

            // A null or empty constraint leaves both lists empty, which gives a cursor with a
            // count of 0.
            if (!constraint.isNullOrEmpty()) {
                // Lower-casing both the constraint and each name with the same locale makes the
                // match case-insensitive.
                val lowerCaseConstraint = constraint.toString().lowercase(Locale.getDefault())
                addSuggestions(mainNameLang, lowerCaseConstraint)
                if (includeAltName) {
                    // An entity whose two names both contain the text appears twice, and both rows
                    // point to the same item index.
                    addSuggestions(altNameLang, lowerCaseConstraint)
                }
            }
        }

        override fun getCount(): Int {
            return suggestions.size
        }

        override fun getColumnNames(): Array<String> {
            return fields
        }

        override fun getLong(column: Int): Long {
            // Each row's _id is its position, so the ids run from 0 to count - 1.
            if (column == 0) {
                return this.position.toLong()
            }
            throw UnsupportedOperationException("unimplemented")
        }

        override fun getShort(column: Int): Short {
            throw UnsupportedOperationException("unimplemented")
        }

        override fun getInt(column: Int): Int {
            throw UnsupportedOperationException("unimplemented")
        }

        override fun getFloat(column: Int): Float {
            throw UnsupportedOperationException("unimplemented")
        }

        override fun getDouble(column: Int): Double {
            throw UnsupportedOperationException("unimplemented")
        }

        override fun isNull(column: Int): Boolean {
            return false
        }

        override fun getString(column: Int): String {
            if (column == 1) {
                return suggestions[this.position]
            }
            throw UnsupportedOperationException("unimplemented")
        }

        /**
         * Both lists are appended together, so a position refers to the same row in each of them.
         */
        fun getEntityIndex(suggestionPosition: Int): Int {
            // Positions beyond the collected suggestions have no entity
            return if (suggestionPosition >= entityIndexes.size) {
                -1
            } else entityIndexes[suggestionPosition]
        }

        private fun addSuggestions(language: Translated.Language, lowerCaseConstraint: String) {
            // Loop through all items, stopping early if we have enough suggestions
            for ((itemIndex, item) in items.withIndex()) {
                // The check runs before each item, so neither list can grow past MAX_SUGGESTIONS.
                if (suggestions.size >= MAX_SUGGESTIONS) {
                    break
                }

                // Non-Entity items are skipped but still counted by withIndex. For example, in
                // [header, A, B] a match on B stores index 2.
                if (item is Entity) {
                    val suggestion = item.getName(language)
                    if (suggestion.lowercase(Locale.getDefault()).contains(lowerCaseConstraint)) {
                        entityIndexes.add(itemIndex)
                        suggestions.add(suggestion)
                    }
                }
            }
        }

    }

}
