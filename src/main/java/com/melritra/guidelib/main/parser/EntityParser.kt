/*
 * Reads one entity element from an Android XML resource into an Entity, starting with the pull
 * parser on the entity's start tag. Child start tags are pushed on the shared element stack. Text
 * goes to whichever element is on top of the stack, and each end tag pops one element. Reading
 * stops once the popped element is the entity itself.
 */
package com.melritra.guidelib.main.parser

import android.content.res.XmlResourceParser
import android.util.Log
import com.melritra.guidelib.common.model.Attributes
import com.melritra.guidelib.common.model.ElementStack
import com.melritra.guidelib.common.model.ElementStack.Element
import com.melritra.guidelib.common.parser.TranslatedParser
import com.melritra.guidelib.main.model.Entity
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class EntityParser {

    private val translatedParser = TranslatedParser()

    /**
     * The caller must already have pushed the Entity element, because the loop ends only when an
     * end tag pops it. Both resource attributes are 0 when absent.
     */
    fun parse(parser: XmlResourceParser, elementStack: ElementStack): Entity {
        val entity = Entity()
        entity.detailXmlRes = parser.getAttributeResourceValue(null, Attributes.DETAIL_XML_RES, 0)
        entity.taxonomyResId = parser.getAttributeResourceValue(null, Attributes.TAXONOMY_RES_ID, 0)
        var done = false
        while (!done) {
            try {
                parser.next()
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> handleStartTag(parser, elementStack, entity)
                    XmlPullParser.TEXT -> handleText(parser, elementStack, entity)
                    // Each end tag pops once, so every start tag handled in this loop must push.
                    // End tags of child elements leave done false.
                    XmlPullParser.END_TAG -> if (Element.Entity == elementStack.pop()) done = true
                }
            } catch (ex: IllegalArgumentException) {
                // Rethrow IllegalArgumentException as XmlPullParseException:
                throw XmlPullParserException("Rethrow IllegalArgumentException as XmlPullParserException for $entity.", parser, ex)
            } catch (ex: IOException) {
                // Ending the loop here returns the partly filled entity instead of failing.
                Log.e(TAG, "The xml file could not be read.", ex)
                done = true
            }
        }
        return entity
    }

    /**
     * Only Name and Key act at their start tag. The other elements are only pushed, so that
     * handleText finds them on top of the stack.
     */
    private fun handleStartTag(parser: XmlResourceParser, elementStack: ElementStack, entity: Entity) {
        when (elementStack.push(parser.name)) {
            Element.Name -> entity.name = translatedParser.parse(parser, elementStack)
            Element.Key -> entity.addKeyResId(parser.getAttributeResourceValue(null, Attributes.KEY_RES_ID, 0))
            Element.Wintering -> return
            Element.Breeding -> return
            Element.Thumbnail -> return
            else -> return
        }
    }

    /**
     * Text directly inside the entity or inside any other element is dropped.
     */
    private fun handleText(parser: XmlPullParser, elementStack: ElementStack, entity: Entity) {
        val text = parser.text
        when (elementStack.peek()) {
            Element.Wintering -> entity.setWintering(text)
            Element.Breeding -> entity.setBreeding(text)
            Element.Thumbnail -> entity.thumbnail = text
            else -> return
        }
    }

    companion object {
        private const val TAG = "EntityParser"
    }
}
