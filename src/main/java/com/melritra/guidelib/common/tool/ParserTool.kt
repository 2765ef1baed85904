/*
 * Loads guide data from XML resources and turns it into lists for display. Groups, keys and
 * taxonomies are parsed into models. Entities are then filtered against the stored usage
 * preferences and ordered by image key score, key score or collated name. Details come from a
 * detail XML resource or, when none is set, from generated wiki links in three languages. The
 * filtering getEntities and getGroups both rewrite each entity's index to its position in their
 * result, so whichever ran last decides what those indices mean.
 */
package com.melritra.guidelib.common.tool

import android.content.Context
import android.util.Log

import androidx.annotation.XmlRes

import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.common.preferences.KeyEntryPreferences
import com.melritra.guidelib.detail.model.Detail
import com.melritra.guidelib.detail.parser.DetailParser
import com.melritra.guidelib.imagekey.activity.ImageHelper
import com.melritra.guidelib.imagekey.tool.ImageKeyToolInterface
import com.melritra.guidelib.key.model.Key
import com.melritra.guidelib.key.parser.KeysParser
import com.melritra.guidelib.key.tool.KeyValuesTool
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Group
import com.melritra.guidelib.main.model.Taxonomy
import com.melritra.guidelib.main.parser.GroupsParser
import com.melritra.guidelib.main.parser.TaxonomiesParser

import java.text.Collator
import java.util.LinkedList

import org.xmlpull.v1.XmlPullParserException

/**
 * imageKeyTool may be null; image key sorting then skips scoring but still sorts by whatever
 * keyValue the entities already hold.
 */
class ParserTool(
    private val applicationContext: Context,
    private val imageKeyTool: ImageKeyToolInterface?
) {
    companion object {
        private const val TAG = "ParserTool"
    }

    /**
     * Takes the application context and the image key tool from the activity callback's helper.
     */
    constructor(activityCallback: GuideActivityCallback) : this(
        activityCallback.activity.applicationContext,
        activityCallback.activityHelper.imageKeyTool
    )

    /**
     * Flattens all groups in their given order and keeps entities that pass both the caller's
     * predicate and GuideUtils.eligible for the stored usage. The list mode then picks the
     * ordering. In the default mode, group order is kept unless alphabetical sorting is enabled.
     */
    fun getEntities(
        allGroups: List<Group>,
        keys: Map<Int, Key>,
        eligible: (Entity)->Boolean): List<Entity> {
        val preferences = GuidePreferences.getInstance(applicationContext)
        val allEntities = mutableListOf<Entity>()

        allGroups.forEach { group -> allEntities.addAll(group.entities) }

        val entities = allEntities.filter { eligible(it) && GuideUtils.eligible(it, preferences.usage) }.toMutableList()

        when (preferences.usage.listMode) {
            ListMode.IMAGE_KEY -> sortByImageKey(entities)
            ListMode.KEY -> sortByKey(entities, preferences.keyEntry, keys)
            else -> {
                if (preferences.usage.isAlpha) {
                    sortByAlpha(entities, preferences.settings.mainNameLang)
                }
            }
        }

        // Update the indices of the entities to match the list.
        entities.forEachIndexed { index, entity -> entity.index = index }

        return entities
    }

    /**
     * Copies every entity of every group, in group order, with no filtering, sorting or index
     * update. The number_of_entities resource only presizes the list, which still grows if there
     * are more entities.
     */
    fun getEntities(groups: List<Group>): List<Entity> {
        val numberOfEntities = applicationContext.resources.getInteger(R.integer.number_of_entities)
        val entities: MutableList<Entity> = ArrayList(numberOfEntities)

        val allEntities = mutableListOf<Entity>()
        groups.forEach { group -> allEntities.addAll(group.entities) }
        entities.addAll(allEntities)

        return entities
    }

    /**
     * Builds a detail that holds only wiki links for en, nl and sv. For a name "RED FOX", en and
     * nl get "Red_fox", while sv only swaps spaces and keeps the case: "RED_FOX".
     */
    private fun createDetail(entity: Entity) : Detail {
        val detail = Detail()

        val link = Translated()

        var langToUse = Translated.Language.en
        link.setText(langToUse, "https://en.m.wikipedia.org/wiki/" + sentenceStyleWikiName(entity.getName(langToUse)))

        langToUse = Translated.Language.nl
        link.setText(langToUse, "https://nl.m.wikipedia.org/wiki/" + sentenceStyleWikiName(entity.getName(langToUse)))

        langToUse = Translated.Language.sv
        link.setText(langToUse, "https://sv.m.wikipedia.org/wiki/" + entity.getName(langToUse).replace(" ", "_"))

        detail.wiki = link

        return detail
    }

    /**
     * Turns spaces into underscores and lowercases the whole name, then uppercases the first
     * character; an empty name is returned as is.
     */
    private fun sentenceStyleWikiName(name: String) : String {
        val lowerName = name.replace(" ", "_").lowercase()
        if (lowerName.isNotEmpty()) {
            return lowerName[0].uppercase() + lowerName.substring(1)
        } else {
            return lowerName
        }

    }

    /**
     * Only XmlPullParserException is caught; it is logged and a blank Detail is returned so the
     * caller still gets a value.
     */
    private fun parseDetail(@XmlRes detailXmlRes: Int): Detail {
        var detail: Detail?

        try {
            val parser = DetailParser()

            val xmlDetail = applicationContext.resources.getXml(detailXmlRes)
            detail = parser.parse(xmlDetail)
        } catch (e: XmlPullParserException) {
            Log.e(TAG, "The detail xml file could not be parsed.", e)
            detail = Detail()
        }

        return detail
    }

    private fun sortByAlpha (entities: MutableList<Entity>, mainNameLang: Translated.Language?) {
        // Compares names with the default-locale collator, so ordering follows locale rules rather
        // than raw character codes; a null language is passed straight to getName.
        entities.sortWith(java.util.Comparator{ e1, e2 -> Collator.getInstance().compare(e1.getName(mainNameLang), e2.getName(mainNameLang))})
    }

    /**
     * Without a cropped photo the list is left in its filtered order. The finally block recycles
     * the bitmap even if scoring or sorting throws.
     */
    private fun sortByImageKey (entities: MutableList<Entity>) {
        val imageHelper = ImageHelper(applicationContext)
        val photo = imageHelper.cropped
        photo ?: return

        try {
            imageKeyTool?.setKeyValues(applicationContext, photo, entities)
            // Negating compareTo sorts in descending order, so scores 0.2 and 0.9 come out as 0.9
            // then 0.2.
            entities.sortWith(java.util.Comparator { e1, e2 -> (-1) * e1.keyValue.compareTo(e2.keyValue) })
        } finally {
            photo.recycle()
        }
    }

    /**
     * Scores each entity from the key entry preferences, then orders them highest first, the same
     * way as the image key sort.
     */
    private fun sortByKey (entities: MutableList<Entity>, keyEntry: KeyEntryPreferences, keys: Map<Int, Key>) {
        KeyValuesTool(keyEntry).setKeyValues(entities, keys)
        entities.sortWith(java.util.Comparator{e1, e2 -> (-1) * e1.keyValue.compareTo(e2.keyValue)})
    }

    fun getAllGroups(groupsXmlResId: Int): List<Group> {
        var groups: List<Group>?

        try {
            val parser = GroupsParser()

            val numberOfGroups = applicationContext.resources.getInteger(R.integer.number_of_groups)
            val xmlGroups = applicationContext.resources.getXml(groupsXmlResId)
            groups = parser.parse(numberOfGroups, xmlGroups)
        } catch (e: XmlPullParserException) {
            // On a parse failure the error is logged and an empty list is returned instead of
            // throwing.
            Log.e("GroupListFragment", "The xml file could not be parsed.", e)
            groups = LinkedList()
        }

        return groups
    }

    /**
     * A detailXmlRes of 0 means the entity has no detail resource, so a wiki-link detail is
     * generated instead.
     */
    fun getDetail(entity: Entity) : Detail {
        return if (entity.detailXmlRes == 0) {
            createDetail(entity)
        } else {
            parseDetail(entity.detailXmlRes)
        }
    }

    /**
     * Builds new Group objects that hold only eligible entities and drops groups left empty; the
     * input groups are not changed. Indices then run across all kept groups, so groups with 2 and
     * 3 eligible entities get 0–1 and 2–4.
     */
    fun getGroups(allGroups: List<Group>): List<Group> {
        val filteredGroups: MutableList<Group> = ArrayList()

        allGroups.forEach { group ->
            val eligibleEntities = group.entities.filter { GuideUtils.eligible(it, GuidePreferences.getInstance(applicationContext).usage) }

            if (eligibleEntities.any()) {
                val addGroup = Group()
                eligibleEntities.forEach { entity -> addGroup.addEntity(entity) }
                filteredGroups.add(addGroup)
            }
        }

        val allEntities = mutableListOf<Entity>()
        filteredGroups.forEach { group -> allEntities.addAll(group.entities) }

        // Update the indices of the entities to match the list
        allEntities.forEachIndexed { index, entity -> entity.index = index }

        return filteredGroups
    }

    /**
     * An id of 0 yields an empty map. The parser is presized from number_of_keys, and parse
     * exceptions are not caught here.
     */
    fun getKeys(@XmlRes keysXmlResId: Int): Map<Int, Key> {
        return if (keysXmlResId == 0) {
            HashMap()
        } else {
            val parser = KeysParser(applicationContext.resources.getInteger(R.integer.number_of_keys))
            val xmlKeys = applicationContext.resources.getXml(keysXmlResId)
            parser.parse(xmlKeys)
        }
    }

    /**
     * Unlike getKeys, there is no check for a 0 id here, and parse exceptions reach the caller.
     */
    fun getTaxonomies(@XmlRes taxonomiesXmlResId: Int): Map<Int, Taxonomy> {
        val parser = TaxonomiesParser(applicationContext.resources.getInteger(R.integer.number_of_taxonomies))
        val xmlTaxonomies = applicationContext.resources.getXml(taxonomiesXmlResId)
        return parser.parse(xmlTaxonomies)
    }
}
