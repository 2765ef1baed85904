/*
 * Reads a keys XML resource with a pull parser and builds a map from each Key element's resource
 * id to a filled-in Key. parse drives the loop and hands start tags, end tags and text to three
 * handlers that share the element stack, the Key being built and the category last named by a
 * value element. A value element's start tag records its enum category from an attribute, and the
 * text that follows stores an integer under that category on the current Key. The Key enters the
 * map when its end tag is popped, so Detail and value elements must sit inside a Key element.
 */
package com.melritra.guidelib.key.parser

import android.content.res.XmlResourceParser
import com.melritra.guidelib.common.model.Attributes
import com.melritra.guidelib.common.model.ElementStack
import com.melritra.guidelib.common.model.ElementStack.Element
import com.melritra.guidelib.key.model.BillColor
import com.melritra.guidelib.key.model.BillLength
import com.melritra.guidelib.key.model.Key
import com.melritra.guidelib.key.model.PlumageColor
import com.melritra.guidelib.key.model.TailLength
import com.melritra.guidelib.key.model.TotalLength
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Parser of keys xml file.
 *
 * @param numberOfKeys Approximated size of keys collection.
 */
internal class KeysParser(private val numberOfKeys: Int) {

    /**
     * Pushed on every start tag and popped on every end tag, so peek in handleText names the
     * element that encloses the current text.
     */
    private val elementStack = ElementStack()
    /**
     * Assigned only at a Key start tag, so a Detail or value element met before any Key would
     * touch an uninitialized property.
     */
    private lateinit var key: Key
    private var keyResId: Int = 0
    /**
     * These category fields carry the attribute read at a value start tag over to the text event
     * that follows it.
     */
    private lateinit var totalLength: TotalLength
    private lateinit var plumageColor: PlumageColor
    private lateinit var billLength: BillLength
    private lateinit var billColor: BillColor
    private lateinit var tailLength: TailLength

    /**
     * Handles start xml tag of keys file.
     */
    private fun handleStartTag(parser: XmlResourceParser) {
        when (elementStack.push(parser.name)) {
            Element.Key -> {
                key = Key()
                // A missing or non-reference attribute yields the default 0, which is rejected
                // because keyResId becomes the map key.
                keyResId = parser.getAttributeResourceValue(null, Attributes.KEY_RES_ID, 0)
                if (keyResId == 0) {
                    throw XmlPullParserException("Missing mandatory KeyResId attribute.")
                }
                key.parentResId = parser.getAttributeResourceValue(null, Attributes.PARENT_RES_ID, 0)
                key.keyTypeStringRes = parser.getAttributeResourceValue(null, Attributes.KEY_TYPE_STRING_RES, 0)
            }
            Element.Detail -> {
                key.addDetailStringResource(parser.getAttributeResourceValue(null, Attributes.STRING_RES, 0))
            }
            Element.TotalLengthValue -> {
                // valueOf needs the attribute to match an enum constant name exactly, otherwise it
                // throws.
                totalLength = TotalLength.valueOf(parser.getAttributeValue(null, Attributes.LENGTH))
            }
            Element.PlumageColorValue -> {
                plumageColor = PlumageColor.valueOf(parser.getAttributeValue(null, Attributes.COLOR))
            }
            Element.BillLengthValue -> {
                billLength = BillLength.valueOf(parser.getAttributeValue(null, Attributes.LENGTH))
            }
            Element.BillColorValue -> {
                billColor = BillColor.valueOf(parser.getAttributeValue(null, Attributes.COLOR))
            }
            Element.TailLengthValue -> {
                tailLength = TailLength.valueOf(parser.getAttributeValue(null, Attributes.LENGTH))
            }
            Element.Keys -> { /*Do nothing. Only there to prevent throwing Runtime Exception at the end.*/ }
            else -> throw RuntimeException("Unexpected keys xml element: ${elementStack.peek()}.")
        }
    }

    /**
     * Handles end xml tag of keys file.
     */
    private fun handleEndTag(keys: MutableMap<Int, Key>) {
        // Only a Key end tag stores anything; a repeated keyResId overwrites the earlier Key.
        if (elementStack.pop() == Element.Key) {
            keys[keyResId] = key
        }
    }

    /**
     * Handles text of keys xml file.
     */
    private fun handleText(parser: XmlResourceParser) {
        val value = parser.text
        when (elementStack.peek()) {
            // The text must be a plain integer, because toInt throws NumberFormatException on
            // anything else.
            Element.TotalLengthValue -> key.putTotalLengthValue(totalLength, value.toInt())
            Element.PlumageColorValue -> key.putPlumageColorValue(plumageColor, value.toInt())
            Element.BillLengthValue -> key.putBillLengthValue(billLength, value.toInt())
            Element.BillColorValue -> key.putBillColorValue(billColor, value.toInt())
            Element.TailLengthValue -> key.putTailLengthValue(tailLength, value.toInt())
            else -> {}
        }
    }

    /**
     * Parses keys xml file using pull parser.
     *
     * @return Built map of keys.
     */
    fun parse(parser: XmlResourceParser): MutableMap<Int, Key> {
        // numberOfKeys is only the initial capacity, so a wrong estimate affects resizing, not the
        // result.
        val keys: MutableMap<Int, Key> = HashMap(numberOfKeys)
        // next() is called before the event type is read, so START_DOCUMENT is skipped and the
        // loop stops at END_DOCUMENT.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> handleStartTag(parser)
                XmlPullParser.END_TAG -> handleEndTag(keys)
                XmlPullParser.TEXT -> handleText(parser)
            }
        }
        return keys
    }
}
