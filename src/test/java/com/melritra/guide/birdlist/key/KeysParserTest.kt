/*
 * parseKeys wraps a plain pull parser as an XmlResourceParser, so the library's KeysParser can
 * read keys XML from a test resource or from a string. KeyValuesToolTest also uses it for its
 * keys. The tests check the Key objects parsed from the resource, and the exceptions thrown for
 * four kinds of malformed input.
 */
package com.melritra.guide.birdlist.key

import android.content.res.XmlResourceParser
import android.util.AttributeSet
import android.util.Xml
import com.melritra.guidelib.key.model.BillColor
import com.melritra.guidelib.key.model.BillLength
import com.melritra.guidelib.key.model.Key
import com.melritra.guidelib.key.model.PlumageColor
import com.melritra.guidelib.key.model.TailLength
import com.melritra.guidelib.key.model.TotalLength
import com.melritra.guidelib.key.parser.KeysParser
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Parses the test data's keys.xml (or [xml]) as KeysParser parses the app's compiled keys XML. The
 * file is not compiled, so a pull parser reads it and its attributes are read the way
 * Xml.asAttributeSet reads them: resource ids are plain numbers.
 */
fun parseKeys(xml: String? = null): MutableMap<Int, Key> {
    val parser = Xml.newPullParser()
    // The resource is looked up next to this class's package on the test classpath; a null
    // encoding lets the parser detect it from the stream.
    if (xml == null) parser.setInput(KeysParserTest::class.java.getResourceAsStream("keys.xml"), null)
    else parser.setInput(StringReader(xml))
    val attributes = Xml.asAttributeSet(parser)
    // Both delegated interfaces declare the attribute getters and getPositionDescription, so
    // Kotlin demands explicit overrides for these; each one goes to the pull parser.
    val resourceParser = object : XmlResourceParser, XmlPullParser by parser, AttributeSet by attributes {
        override fun getAttributeCount() = parser.attributeCount
        override fun getAttributeName(index: Int): String = parser.getAttributeName(index)
        override fun getAttributeNamespace(index: Int): String = parser.getAttributeNamespace(index)
        override fun getAttributeValue(index: Int): String = parser.getAttributeValue(index)
        override fun getAttributeValue(namespace: String?, name: String?): String? =
            parser.getAttributeValue(namespace, name)
        override fun getPositionDescription(): String = parser.positionDescription
        // XmlPullParser has no close, so this XmlResourceParser member gets an empty body.
        override fun close() {}
    }
    return KeysParser(4).parse(resourceParser)
}

@RunWith(RobolectricTestRunner::class)
class KeysParserTest {

    @Test
    fun parsesEachValueTypeDetailsParentAndKeyType() {
        val keys = parseKeys()
        // The map is keyed by each Key element's KeyResId, so this set lists exactly the ids in
        // keys.xml.
        assertEquals(setOf(1, 2, 3, 4), keys.keys)
        assertEquals(
            Key(
                totalLengthValues = mutableMapOf(TotalLength.S to 2, TotalLength.M to 3),
                plumageColorValues = mutableMapOf(PlumageColor.BLACK to 3, PlumageColor.RED to 1, PlumageColor.WHITE to 2),
                detailStringResources = mutableListOf(21)
            ), keys[1]
        )
        assertEquals(
            Key(
                billLengthValues = mutableMapOf(BillLength.S to 2),
                billColorValues = mutableMapOf(BillColor.BLACK to 2, BillColor.YELLOW to 1),
                tailLengthValues = mutableMapOf(TailLength.M to 2),
                parentResId = 1, keyTypeStringRes = 12
            ), keys[2]
        )
    }

    @Test
    fun rejectsMalformedKeys() {
        // No KeyResId, an element of another XML, an unknown size name and a value that is no number.
        assertThrows(XmlPullParserException::class.java) { parseKeys("<Keys><Key ParentResId=\"1\"/></Keys>") }
        // The string is JUnit's failure message, shown when nothing is thrown; the exception's own
        // message is not compared.
        assertThrows("Unexpected keys xml element: Group.", RuntimeException::class.java) {
            parseKeys("<Keys><Group/></Keys>")
        }
        assertThrows(IllegalArgumentException::class.java) {
            parseKeys("<Keys><Key KeyResId=\"1\"><TailLengthValue Length=\"XXXL\">1</TailLengthValue></Key></Keys>")
        }
        assertThrows(NumberFormatException::class.java) {
            parseKeys("<Keys><Key KeyResId=\"1\"><BillColorValue Color=\"RED\">high</BillColorValue></Key></Keys>")
        }
    }
}
