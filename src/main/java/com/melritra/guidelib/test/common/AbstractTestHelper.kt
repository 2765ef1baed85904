/*
 * Implements most of TestHelperInterface by running the library's parsers over XML resource
 * parsers that subclasses supply. getGroups, getEntities, getDistributions and getTaxonomies each
 * ask for a fresh parser and close it through use after one pass, because a pull parser cannot be
 * rewound. The expected sizes of groups, keys and taxonomies come from integer resources. View
 * ids, the keys XML parser and the image path lists are left to implementers.
 */
package com.melritra.guidelib.test.common

import android.content.Context
import android.content.res.XmlResourceParser

import com.melritra.guidelib.R
import com.melritra.guidelib.common.tool.ParserTool
import com.melritra.guidelib.detail.model.Detail
import com.melritra.guidelib.detail.parser.DetailParser
import com.melritra.guidelib.key.model.Key
import com.melritra.guidelib.key.parser.KeysParser
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Group
import com.melritra.guidelib.main.model.Taxonomy
import com.melritra.guidelib.main.parser.GroupsParser
import com.melritra.guidelib.main.parser.TaxonomiesParser

import java.io.IOException

import org.xmlpull.v1.XmlPullParserException

abstract class AbstractTestHelper(private val targetContext: Context) : TestHelperInterface {

    protected abstract fun getDetailXmlParsers(): List<XmlResourceParser>

    protected abstract fun getGroupsXmlParser(): XmlResourceParser

    protected abstract fun getTaxonomiesXmlParser(): XmlResourceParser

    override fun getDetail(entity: Entity): Detail = ParserTool(targetContext, null).getDetail(entity)

    @Throws(XmlPullParserException::class)
    override fun getDetails(): List<Detail> {
        // One DetailParser instance is shared across all the detail XML parsers, giving one Detail
        // per parser in the same order.
        return DetailParser().let { parser ->
            getDetailXmlParsers().map { parser.parse(it) }
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    override fun getDistributions(): List<String> {
        // This reads the same groups XML as getGroups, but it keeps only the distribution texts
        // rather than building Group objects.
        return getGroupsXmlParser().use { GroupsDistributionParser().parse(it) }
    }

    @Throws(XmlPullParserException::class)
    override fun getEntities(): List<Entity> {
        // The groups are parsed and the XML parser is closed first, and only then does ParserTool
        // expand the groups into entities using the application context.
        return getGroupsXmlParser().use { GroupsParser().parse(targetContext.resources.getInteger(R.integer.number_of_groups), it) }.let { groups ->
            ParserTool(targetContext.applicationContext, null).getEntities(groups)
        }
    }

    @Throws(XmlPullParserException::class)
    override fun getGroups(): List<Group> {
        return getGroupsXmlParser().use { GroupsParser().parse(targetContext.resources.getInteger(R.integer.number_of_groups), it) }
    }

    override fun getKeys(): Map<Int, Key> {
        // A null keys parser yields an empty map rather than an exception, so a guide without keys
        // still passes key-based checks with no entries.
        return getKeysXmlParser()?.let {
            KeysParser(targetContext.resources.getInteger(R.integer.number_of_keys)).parse(it)
        } ?: HashMap()
    }

    override fun getTaxonomies(): Map<Int, Taxonomy> {
        return getTaxonomiesXmlParser().use {
            TaxonomiesParser(targetContext.resources.getInteger(R.integer.number_of_taxonomies)).parse(it)
        }
    }
}
