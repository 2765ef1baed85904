/*
 * Reads one image element from an XML pull parser into an Image, starting on the image's start tag
 * and stopping at its matching end tag. Child tags are pushed onto the shared ElementStack. File,
 * Date and Overlay text is stored directly, while Origin and Info are handed to a TranslatedParser
 * that consumes them up to their own end tags.
 */
package com.melritra.guidelib.common.parser

import android.util.Log
import com.melritra.guidelib.common.model.Attributes
import com.melritra.guidelib.common.model.ElementStack
import com.melritra.guidelib.common.model.Image
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class ImageParser {

    private val translatedParser = TranslatedParser()

    @Throws(XmlPullParserException::class)
    fun parse(parser: XmlPullParser, elementStack: ElementStack): Image {
        // The current tag names the element whose end tag finishes the loop, so it is read before
        // parser.next moves on.
        val parent = ElementStack.Element.valueOf(parser.name)
        val image = Image()
        image.type = Image.ImageType.valueOf(parser.getAttributeValue(null, Attributes.TYPE_ATTRIBUTE))

        try {
            var end = false
            // Each end tag pops the stack, and the loop stops only when the popped element is the
            // parent, so the parent must already be on the stack when parse is called.
            while (!end) {
                parser.next()
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> handleStartTag(parser, elementStack, image)
                    XmlPullParser.TEXT -> handleText(parser, elementStack, image)
                    XmlPullParser.END_TAG -> {
                        if (elementStack.pop() == parent) {
                            end = true
                        }
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            throw XmlPullParserException("Rethrow IllegalArgumentException as XmlPullParserException.", parser, e)
        } catch (e: IOException) {
            Log.e("ImageParser", "The xml file could not be read.", e)
        }

        return image
    }

    @Throws(XmlPullParserException::class)
    private fun handleStartTag(parser: XmlPullParser, elementStack: ElementStack, image: Image) {
        when (elementStack.push(parser.name)) {
            ElementStack.Element.Origin -> {
                image.origin = translatedParser.parse(parser, elementStack)
            }
            ElementStack.Element.Info -> {
                image.info = translatedParser.parse(parser, elementStack)
            }
            else -> {}
        }
    }

    private fun handleText(parser: XmlPullParser, elementStack: ElementStack, image: Image) {
        when (elementStack.peek()) {
            ElementStack.Element.File -> image.file = parser.text
            ElementStack.Element.Date -> image.date = parser.text
            ElementStack.Element.Overlay -> image.overlay = Image.OverlayAlignment.valueOf(parser.text)
            else -> {}
        }
    }
}
