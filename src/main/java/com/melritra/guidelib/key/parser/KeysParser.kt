package com.melritra.guidelib.key.parser

import android.content.res.XmlResourceParser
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

    private val elementStack = ElementStack()
    private lateinit var key: Key
    private var keyResId: Int = 0
    private lateinit var totalLength: TotalLength
    private lateinit var plumageColor: PlumageColor
    private lateinit var billLength: BillLength
    private lateinit var billColor: BillColor
    private lateinit var tailLength: TailLength

    /**
     * Handles start xml tag of keys file.
     */
    private fun handleStartTag(parser: XmlResourceParser) {
        // The pushed element drives the branch, so the error message's peek() reports this same
        // unknown element.
        val element = elementStack.push(parser.name)
        when (element) {
            Element.Key -> {
                key = Key()
                // The attribute defaults to 0 when absent, so 0 is treated as missing and the
                // whole parse fails.
                keyResId = parser.getAttributeResourceValue(null, "KeyResId", 0)
                if (keyResId == 0) {
                    throw XmlPullParserException("Missing mandatory KeyResId attribute.")
                }
                // Parent and type may be absent and stay 0; since no key is ever stored under 0, a
                // parent id of 0 matches nothing.
                val parentResId = parser.getAttributeResourceValue(null, "ParentResId", 0)
                val keyTypeStringRes = parser.getAttributeResourceValue(null, "KeyTypeStringRes", 0)
                key.parentResId = parentResId
                key.keyTypeStringRes = keyTypeStringRes
            }
            // Detail and the value elements write into the current key, so they must be nested
            // inside a Key; before any Key they fail on the uninitialized property.
            Element.Detail -> {
                val detailStringResource = parser.getAttributeResourceValue(null, "StringRes", 0)
                key.addDetailStringResource(detailStringResource)
            }
            Element.TotalLengthValue -> {
                val totalLengthAttr = parser.getAttributeValue(null, "Length")
                // The enum chosen here is kept until the element's text arrives; an absent or
                // unknown name throws.
                totalLength = TotalLength.valueOf(totalLengthAttr)
            }
            Element.PlumageColorValue -> {
                val plumageColorAttr = parser.getAttributeValue(null, "Color")
                plumageColor = PlumageColor.valueOf(plumageColorAttr)
            }
            Element.BillLengthValue -> {
                val billLengthAttr = parser.getAttributeValue(null, "Length")
                billLength = BillLength.valueOf(billLengthAttr)
            }
            Element.BillColorValue -> {
                val billColorAttr = parser.getAttributeValue(null, "Color")
                billColor = BillColor.valueOf(billColorAttr)
            }
            Element.TailLengthValue -> {
                val tailLengthAttr = parser.getAttributeValue(null, "Length")
                tailLength = TailLength.valueOf(tailLengthAttr)
            }
            Element.Keys -> { /*Do nothing. Only there to prevent throwing Runtime Exception at the end.*/ }
            else -> throw RuntimeException("Unexpected keys xml element: ${elementStack.peek()}.")
        }
    }

    /**
     * Handles end xml tag of keys file.
     */
    private fun handleEndTag(keys: MutableMap<Int, Key>) {
        // Every end tag pops once, matching the push in handleStartTag, so peek() in handleText
        // sees the innermost open element.
        val peek = elementStack.pop()
        if (peek == Element.Key) {
            // A later Key with the same KeyResId replaces the earlier one.
            keys[keyResId] = key
        }
    }

    /**
     * Handles text of keys xml file.
     */
    private fun handleText(parser: XmlResourceParser) {
        val value = parser.text
        when (elementStack.peek()) {
            // The text of a value element must be an integer, otherwise toInt() throws.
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
        // The capacity hint only presizes the map; it does not limit how many keys are stored.
        val keys: MutableMap<Int, Key> = HashMap(numberOfKeys)
        // next() moves past START_DOCUMENT first, so that event never reaches the handlers.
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
