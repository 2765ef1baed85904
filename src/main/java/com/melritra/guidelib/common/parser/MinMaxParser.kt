/*
 * Reads a range element with a Unit attribute and Min and Max children into a MinMax, walking
 * events until the element's own end tag pops off the ElementStack. Child tags are only pushed,
 * and text is parsed as a number for whichever of Min or Max is on top of the stack.
 */
package com.melritra.guidelib.common.parser

import android.util.Log
import com.melritra.guidelib.common.model.ElementStack
import com.melritra.guidelib.common.model.MinMax
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class MinMaxParser {

    @Throws(XmlPullParserException::class)
    fun parse(parser: XmlPullParser, elementStack: ElementStack): MinMax {
        val parent = ElementStack.Element.valueOf(parser.name)
        val minMax = MinMax()
        // The attribute must hold a unit name such as cm. A bound without its child element stays
        // 0.0, which MinMax.toString shows as an open end.
        minMax.unit = MinMax.Unit.valueOf(parser.getAttributeValue(null, UNIT_ATTRIBUTE))

        try {
            var end = false
            while (!end) {
                parser.next()
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> elementStack.push(parser.name)
                    XmlPullParser.TEXT -> handleText(parser, elementStack, minMax)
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
            Log.e("EntityParser", "The xml file could not be read.", e)
        }

        return minMax
    }

    private fun handleText(parser: XmlPullParser, elementStack: ElementStack, minMax: MinMax) {
        // Text outside Min and Max, such as whitespace between them, is ignored.
        if (elementStack.peek() != ElementStack.Element.Min && elementStack.peek() != ElementStack.Element.Max) {
            return
        }
        // A non-numeric value throws NumberFormatException, a subclass of
        // IllegalArgumentException, so parse rethrows it as XmlPullParserException.
        val value = parser.text.toDouble()
        if (elementStack.peek() == ElementStack.Element.Min) {
            minMax.min = value
        } else {
            minMax.max = value
        }
    }

    companion object {
        private const val UNIT_ATTRIBUTE = "Unit"
    }
}
