/*
 * Parses a whole document of groups into a list, handing each entity element to an EntityParser
 * that shares this element stack. The entity parser pops the entity's own end tag, so this class
 * only sees the end tags of other elements. The group being filled is held in a field from its
 * start tag to its end tag.
 */
package com.melritra.guidelib.main.parser

import android.content.res.XmlResourceParser
import android.util.Log
import com.melritra.guidelib.common.model.ElementStack
import com.melritra.guidelib.common.model.ElementStack.Element
import com.melritra.guidelib.main.model.Group
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class GroupsParser {

    private val elementStack = ElementStack()
    private val entityParser = EntityParser()
    /**
     * Numbers entities in document order across all groups. It is never reset, so a second parse
     * on the same instance continues the count.
     */
    private var entityIndex = 0
    private var group: Group? = null

    /**
     * On an IOException the groups finished so far are returned. numberOfGroups only sets the
     * list's starting capacity.
     */
    fun parse(numberOfGroups: Int, parser: XmlResourceParser): List<Group> {
        val groups = ArrayList<Group>(numberOfGroups)
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> handleStartTag(parser)
                    XmlPullParser.END_TAG -> handleEndTag(groups)
                }
            }
        } catch (ex: IllegalArgumentException) {
            // Rethrow IllegalArgumentException as XmlPullParseException:
            throw XmlPullParserException("Rethrow IllegalArgumentException as XmlPullParserException.", parser, ex)
        } catch (ex: IOException) {
            Log.e(TAG, "The xml file could not be read.", ex)
        }
        return groups
    }

    private fun handleStartTag(parser: XmlResourceParser) {
        when (elementStack.push(parser.name)) {
            Element.Group -> group = Group()
            Element.Entity -> {
                val entity = entityParser.parse(parser, elementStack)
                // An entity outside any group still takes an index but is then dropped.
                entity.index = entityIndex++
                group?.addEntity(entity)
            }
            Element.Groups -> return
            else -> throw RuntimeException("Unexpected element: " + elementStack.peek() + ".")
        }
    }

    private fun handleEndTag(groups: MutableList<Group>) {
        if (Element.Group == elementStack.pop()) {
            val group = group
            this.group = null
            // Groups without entities are left out of the result.
            if (group?.numberOfEntities ?: 0 > 0) {
                groups.add(group!!)
            }
        }
    }

    companion object {
        private const val TAG = "GroupsParser"
    }
}
