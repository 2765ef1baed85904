package com.melritra.guidelib.main.activity

import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityOptionsCompat
import androidx.cursoradapter.widget.CursorAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Region

/**
 * Allow fragments within this activity to interact with the main view.
 */
interface MainActivityCallback : GuideActivityCallback {
    /** @return Floating action button from the ui.
     */
    val fab: FloatingActionButton

    /** Allow users to download the entire list into the Wikipedia cache.  */
    fun downloadWiki()

    /** Notify the activity that the Xeno-canto cache has been totally deleted.  */
    fun notifyXenoCacheAllDeleted()

    /** Starts the details activity.  */
    fun startDetailActivity(entity: Entity?, options: ActivityOptionsCompat?)

    /** Update the number of eligible entities being shown in the filter bar.  */
    fun updateEligibleEntities(numEligibleEntities: Int)

    /** Update the breeding or wintering region for this page.  */
    fun updateRegion(type: DistributionType, region: Region?)

    /** Setup the search view with the provided listeners.  */
    fun setupSearchView(
        suggestionsAdapter: CursorAdapter?,
        suggestionListener: SearchView.OnSuggestionListener?,
        queryTextListener: SearchView.OnQueryTextListener?
    )
}
