/*
 * Parses a document of taxonomy elements into a map keyed by each taxonomy's resource id. A
 * Taxonomy start tag creates the current Taxonomy and reads its ids. A Name child fills in its
 * name, and the matching end tag stores it in the map.
 */
package com.melritra.guidelib.main.parser

import android.content.res.XmlResourceParser
import androidx.annotation.IdRes
import com.melritra.guidelib.common.model.Attributes
import com.melritra.guidelib.common.model.ElementStack
import com.melritra.guidelib.common.model.ElementStack.Element
import com.melritra.guidelib.common.parser.TranslatedParser
import com.melritra.guidelib.main.model.Taxonomy
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class TaxonomiesParser(private val numberOfTaxonomies: Int) {

    private val elementStack = ElementStack()
    private val translatedParser = TranslatedParser()
    @IdRes
    private var taxonomyResId: Int = 0
    private var taxonomy: Taxonomy? = null

    fun parse(parser: XmlResourceParser): Map<Int, Taxonomy> {
        // numberOfTaxonomies only sizes the map initially.
        val taxonomies = HashMap<Int, Taxonomy>(numberOfTaxonomies)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> handleStartTag(parser)
                XmlPullParser.END_TAG -> handleEndTag(taxonomies)
            }
        }
        return taxonomies
    }

    private fun handleStartTag(parser: XmlResourceParser) {
        when (elementStack.push(parser.name)) {
            Element.Taxonomy -> {
                taxonomy = Taxonomy()
                taxonomyResId = parser.getAttributeResourceValue(null, Attributes.TAXONOMY_RES_ID, 0)
                if (taxonomyResId == 0)
                    // The attribute reads as the default 0 when missing, so 0 marks an absent id
                    // and parsing stops.
                    throw XmlPullParserException("Missing mandatory TaxonomyResId attribute.")
                // The parent id stays 0 when its attribute is missing.
                taxonomy!!.parentResId = parser.getAttributeResourceValue(null, Attributes.PARENT_RES_ID, 0)
            }
            Element.Name -> taxonomy?.name = translatedParser.parse(parser, elementStack)
            else -> return
        }
    }

    private fun handleEndTag(taxonomies: MutableMap<Int, Taxonomy>) {
        if (Element.Taxonomy == elementStack.pop() && taxonomy != null) {
            // A later taxonomy with the same id replaces the earlier one.
            taxonomies[taxonomyResId] = taxonomy!!
        }
    }
}
