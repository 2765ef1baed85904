/*
 * Builds a Detail from an XML resource by walking pull-parser events. Each start tag is pushed
 * onto an element stack and dispatched by its element to fill one Detail property, and each end
 * tag pops the stack. Descriptions, wiki text, images and min/max ranges are read by the shared
 * sub-parsers, which receive the same parser and stack. An unknown element or a second description
 * of one type aborts parsing with a RuntimeException.
 */
package com.melritra.guidelib.detail.parser

import android.content.res.XmlResourceParser
import android.util.Log
import com.melritra.guidelib.common.model.Attributes
import com.melritra.guidelib.common.model.ElementStack
import com.melritra.guidelib.common.model.ElementStack.Element
import com.melritra.guidelib.common.parser.ImageParser
import com.melritra.guidelib.common.parser.MinMaxParser
import com.melritra.guidelib.common.parser.TranslatedParser
import com.melritra.guidelib.detail.model.DescriptionType
import com.melritra.guidelib.detail.model.Detail
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class DetailParser {

    private val imageParser = ImageParser()
    private val minMaxParser = MinMaxParser()
    private val translatedParser = TranslatedParser()
    /**
     * Held by the instance, so the same stack is used by every parse call on this DetailParser.
     */
    private val elementStack = ElementStack()

    @Throws(XmlPullParserException::class)
    private fun handleStartTag(parser: XmlResourceParser, detail: Detail) {
        // The element is pushed before dispatch, so it is already on top of the stack the
        // sub-parsers receive.
        val element = elementStack.push(parser.name)
        when (element) {
            // With no such attribute, the resource id defaults to 0.
            Element.Detail -> detail.mapDrawableRes = parser.getAttributeResourceValue(null, Attributes.MAP_DRAWABLE_RES, 0)
            Element.Description -> {
                val type = DescriptionType.valueOf(parser.getAttributeValue(null, Attributes.DESCRIPTION_TYPE))
                val description = translatedParser.parse(parser, elementStack)
                // A non-null earlier value means this type appeared twice, which is fatal.
                val oldDescription = detail.setDescription(type, description)
                if (oldDescription != null) {
                    throw RuntimeException("Old description \"${oldDescription}\" for type \"${type}\" was already set when trying to set new description \"${description}\".")
                }
            }
            Element.Wiki -> detail.wiki = translatedParser.parse(parser, elementStack)
            Element.Image -> detail.addImage(imageParser.parse(parser, elementStack))
            Element.Length -> detail.length = minMaxParser.parse(parser, elementStack)
            Element.Wingspan -> detail.wingspan = minMaxParser.parse(parser, elementStack)
            Element.Weight -> detail.weight = minMaxParser.parse(parser, elementStack)
            Element.Age -> detail.age = minMaxParser.parse(parser, elementStack)
            else -> throw RuntimeException("Unknown detail element: ${elementStack.peek()}.")
        }
    }

    @Throws(XmlPullParserException::class)
    fun parse(parser: XmlResourceParser): Detail {
        val detail = Detail()
        try {
            // next() advances before the check, so the START_DOCUMENT event is never dispatched.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> handleStartTag(parser, detail)
                    XmlPullParser.END_TAG -> elementStack.pop()
                }
            }
        } catch (e: IllegalArgumentException) {
            // This covers failures such as an unknown DescriptionType name from valueOf. The
            // RuntimeExceptions thrown for unknown elements or duplicate descriptions are not
            // caught here.
            throw XmlPullParserException("Rethrow IllegalArgumentException as XmlPullParserException.", parser, e)
        } catch (e: IOException) {
            // A read failure is only logged, and the Detail filled so far is still returned.
            Log.e("DetailParser", "The xml file could not be read.", e)
        }
        return detail
    }

}
