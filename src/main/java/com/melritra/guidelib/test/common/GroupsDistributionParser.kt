/*
 * Walks an XML pull parser to the end of the document and collects the text that directly follows
 * each Breeding or Wintering start tag, in document order. For example,
 * <Breeding>a</Breeding><Wintering>b</Wintering><Breeding>c</Breeding> gives [a, b, c].
 */
package com.melritra.guidelib.test.common

import com.melritra.guidelib.common.model.ElementStack

import java.io.IOException
import java.util.LinkedList

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class GroupsDistributionParser {

    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(parser: XmlPullParser): List<String> {
        val list = LinkedList<String>()
        loop@ do {
            // The loop ends only at END_DOCUMENT, while IO and parse errors propagate to the
            // caller.
            if (parser.next() == XmlPullParser.END_DOCUMENT) {
                break@loop
            }
            if (parser.eventType == XmlPullParser.START_TAG) {
                val name = parser.name
                when (name) {
                    ElementStack.Element.Breeding.toString() -> {
                        // This advances onto the event inside the element, which is expected to be
                        // its text content.
                        parser.next()
                        list.add(parser.text)
                    }
                    ElementStack.Element.Wintering.toString() -> {
                        parser.next()
                        list.add(parser.text)
                    }
                }
            }
        } while (true)
        return list
    }
}
