/*
 * Reads an element holding Text children, each tagged with a Language attribute, into a
 * Translated. handleStartTag records the language of each Text start tag in currentLanguage, and
 * handleText then stores the following text under it. The loop ends when the element's own end tag
 * is popped from the shared ElementStack.
 */
package com.melritra.guidelib.common.parser

import android.util.Log
import com.melritra.guidelib.common.model.ElementStack
import com.melritra.guidelib.common.model.Translated
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class TranslatedParser {

    /**
     * Kept between events and reset at every Text start tag, so one instance can be reused for
     * several elements, as ImageParser does.
     */
    private var currentLanguage: Translated.Language? = null

    @Throws(XmlPullParserException::class)
    fun parse(parser: XmlPullParser, elementStack: ElementStack): Translated {
        val parent = ElementStack.Element.valueOf(parser.name)
        val translated = Translated()

        try {
            var end = false
            while (!end) {
                parser.next()
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> handleStartTag(parser, elementStack)
                    XmlPullParser.TEXT -> handleText(parser, elementStack, translated)
                    XmlPullParser.END_TAG -> {
                        if (parent == elementStack.pop()) {
                            end = true
                        }
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            throw XmlPullParserException("Rethrow IllegalArgumentException as XmlPullParserException.", parser, e)
        } catch (e: IOException) {
            // On an IOException, the partly filled result is returned after logging.
            Log.e("TranslatedParser", "The xml file could not be read.", e)
        }

        return translated
    }

    private fun handleStartTag(parser: XmlPullParser, elementStack: ElementStack) {
        if (elementStack.push(parser.name) == ElementStack.Element.Text) {
            // A missing attribute sets null, which makes any text inside this Text element throw
            // in handleText. An unknown name throws IllegalArgumentException, which parse
            // rethrows.
            currentLanguage = parser.getAttributeValue(null, LANGUAGE_ATTRIBUTE)?.let { string ->
                Translated.Language.valueOf(string)
            }
        }
    }

    @Throws(XmlPullParserException::class)
    private fun handleText(parser: XmlPullParser, elementStack: ElementStack, translated: Translated) {
        if (elementStack.peek() == ElementStack.Element.Text) {
            val language = currentLanguage
                ?: throw XmlPullParserException("There is no language for translated text \"${parser.text}\".")
            translated.setText(language, parser.text)
        }
    }

    companion object {
        private const val LANGUAGE_ATTRIBUTE = "Language"
    }
}
