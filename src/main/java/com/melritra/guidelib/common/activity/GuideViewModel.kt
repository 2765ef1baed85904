/*
 * A process-wide singleton that lazily parses groups, keys, taxonomies and entities from XML
 * resource ids given by the activity, and caches the entity and group lists. The notify methods
 * react to setting changes by dropping those caches, so the next entities or groups access parses
 * again. After each rebuild, updateEntity points GuideState's selected entity at the matching
 * element of the new list. Only the callback passed to the first getInstance call is used.
 */
package com.melritra.guidelib.common.activity

import android.content.SharedPreferences
import com.melritra.guidelib.common.preferences.UsagePreferences
import com.melritra.guidelib.common.tool.ParserTool
import com.melritra.guidelib.key.model.Key
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Group
import com.melritra.guidelib.main.model.Taxonomy

/**
 * Provide resources for the activity.
 *
 * @param activityCallback the activity that display the resources.
 */
class GuideViewModel private constructor(activityCallback: GuideActivityCallback) {

    /**
     * This is declared before parserTool and groupsXmlResId, but lazy reads them only on first
     * access, which comes after construction.
     */
    private val allGroups by lazy { parserTool.getAllGroups(groupsXmlResId) }
    private val parserTool = ParserTool(activityCallback)
    private val groupsXmlResId =
        activityCallback.activityHelper.groupsXmlResId
    private val keysXmlResId =
        activityCallback.activityHelper.keysXmlResId
    private val taxonomiesXmlResId =
        activityCallback.activityHelper.taxonomiesXmlResId

    /**
     * Null means stale; getEntities and the groups getter fill it.
     */
    private var entitiesField: List<Entity>? = null
    private var groupsField: List<Group>? = null
    private var listMode =
        activityCallback.guidePreferences.usage.listMode

    val keys: Map<Int, Key> by lazy { parserTool.getKeys(keysXmlResId) }
    val taxonomies: Map<Int, Taxonomy> by lazy { parserTool.getTaxonomies(taxonomiesXmlResId) }

    val entities: List<Entity> get() = getEntities { true }

    /**
     * The filter applies only when the cache is empty; once a list is cached it is returned
     * whatever eligible is, so getEntities { false } after entities still returns the full list.
     */
    fun getEntities(eligible: (Entity) -> Boolean): List<Entity> =
        entitiesField ?: run {
            parserTool.getEntities(allGroups, keys, eligible).also {
                entitiesField = it
                updateEntity()
            }
        }

    /**
     * Also resets the selected entity's index to 0, so a later access rebuilds from scratch.
     */
    private fun clearEntitiesAndGroups() {
        entitiesField = null
        groupsField = null
        getState().entity?.index = 0
    }

    private fun getState(): GuideState {
        return GuideState.getInstance()
    }

    /**
     * Relies on Entity equality: an equal element of the new list replaces the held instance; if
     * none matches, the old entity stays selected.
     */
    private fun updateEntity() {
        val entity = getState().entity ?: return
        val entities = entitiesField ?: return
        val position = entities.indexOf(entity)

        if (position != -1) {
            getState().entity = entities[position]
        }
    }

    /**
     * Building groups also replaces entitiesField with entities derived from those groups, which
     * discards any list filtered through getEntities.
     */
    val groups: List<Group> get() {
        if (groupsField == null) {
            groupsField = parserTool.getGroups(allGroups)
            entitiesField = parserTool.getEntities(groupsField!!)

            updateEntity()
        }

        return groupsField!!
    }

    fun notifyDistributionChanged() {
        clearEntitiesAndGroups()
    }

    /**
     * Only the two key-based modes drop their caches here; every other mode keeps them.
     */
    fun notifyKeyEntryChanged() {
        if (listOf(ListMode.IMAGE_KEY, ListMode.KEY).contains(listMode)
        ) {
            clearEntitiesAndGroups()
        }
    }

    /**
     * An unchanged mode returns at once without clearing; switching to KEY also clears the
     * selected entity.
     */
    fun notifyListModeChanged(listMode: ListMode) {
        if (listMode == this.listMode) return

        clearEntitiesAndGroups()

        this.listMode = listMode

        if (listMode == ListMode.KEY) {
            getState().entity = null
        }
    }

    /**
     * With preferences, the caches are cleared only when UsagePreferences.isAlpha is true; with
     * null, they are always cleared.
     */
    fun notifyNameLangChanged(sharedPreferences: SharedPreferences?) {
        sharedPreferences?.let {
            if (UsagePreferences.isAlpha(sharedPreferences)) {
                clearEntitiesAndGroups()
            }
        } ?: run {
            clearEntitiesAndGroups()
        }
    }

    /**
     * Returns true only in ALPHA_DOWN or SYST_DOWN, the cases where the caches were dropped.
     */
    fun notifyXenoCacheAllDeleted() = if (listMode == ListMode.ALPHA_DOWN || listMode == ListMode.SYST_DOWN) {
        clearEntitiesAndGroups()

        true
    } else {
        false
    }

    companion object {
        private var instance: GuideViewModel? = null

        /**
         * Synchronized so concurrent first calls create a single instance; later calls ignore
         * their argument.
         */
        @Synchronized
        fun getInstance(activityCallback: GuideActivityCallback): GuideViewModel {
            var instance = instance

            if (instance == null) {
                instance = GuideViewModel(activityCallback)
                GuideViewModel.instance = instance
            }

            return instance
        }
    }
}
