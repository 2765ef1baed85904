package com.melritra.guidelib.main.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.MenuCompat
import androidx.cursoradapter.widget.CursorAdapter
import androidx.fragment.app.Fragment
import androidx.transition.Fade
import androidx.transition.Transition
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.AbstractGuideActivity
import com.melritra.guidelib.common.activity.ActivityType
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.tool.AnimationTool
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.MainBinding
import com.melritra.guidelib.detail.helper.WikiCacheHelper
import com.melritra.guidelib.main.dialog.filter.RegionDialogFragment
import com.melritra.guidelib.main.dialog.wiki.WikiCacheDeleteAllDialogFragment
import com.melritra.guidelib.main.dialog.wiki.WikiCacheDownloadAllDialogFragment
import com.melritra.guidelib.main.dialog.wiki.WikiCacheDownloadAllWarningDialogFragment
import com.melritra.guidelib.main.dialog.xeno.XenoCacheDeleteAllDialogFragment
import com.melritra.guidelib.main.fragment.down.DownListFragment
import com.melritra.guidelib.main.fragment.group.GroupListFragment
import com.melritra.guidelib.main.fragment.list.EntityListFragment
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Region
import com.melritra.guidelib.xeno.model.RecordingDbHelper
import com.melritra.guidelib.xeno.read.XenoReadHelper

/**
 * Behavior that is specific to the main list display of the app.
 */
abstract class AbstractMainActivity : AbstractGuideActivity(), MainActivityCallback {
    /** Region display type for display on the main screen.  */
    enum class RegionDisplayType {
        FLAG, TEXT, GONE
    }

    private val handler = Handler(Looper.getMainLooper())
    private var fragment: Fragment? = null
    private lateinit var filterBarAdapter: MainFilterBarAdapter
    private var searchMenuItem: MenuItem? = null
    protected lateinit var binding: MainBinding

    /** @return The UI element representing the FAB button.
     */
    override val fab: FloatingActionButton
        get() = binding.fab

    /** @return True if the free version of the app is being used, false if the regular app is used.
     */
    protected abstract val isFree: Boolean

    /** @return The type of FAB to use for the main screen.
     */
    protected abstract val fabType: MainFabType

    /**
     * Give an indication the display method for a region in the UI.
     *
     * @param distributionType Type for which to request a display indication.
     *
     * @return The display indication.
     */
    protected abstract fun getRegionDisplayType(distributionType: DistributionType): RegionDisplayType

    /** @return True if the details activity is available, false otherwise.
     */
    protected open fun canShowDetail(entity: Entity?): Boolean {
        // Subclasses return false to keep startDetailActivity from storing the entity or opening
        // the detail screen.
        return true
    }

    /** Do nothing when the user clicks the bottom bar.  */
    private fun onDoNothing() {}

    /** Display the EULA.  */
    open fun displayEula() {
        // onStart calls this on every start, and the state flag limits the snackbar to a single
        // display.
        if (!state.isEulaDisplayed) {
            showSnackbar(
                    binding.root, binding.fab,
                    String.format(getString(R.string.main_eula), getAppLabel()))
            state.isEulaDisplayed = true
        }
    }

    /** Delete the Wikipedia cache.  */
    private fun deleteWiki() {
        WikiCacheDeleteAllDialogFragment().show(supportFragmentManager, null)
        invalidateOptionsMenu()
    }

    /** Delete the Xeno-canto cache.  */
    private fun deleteXeno() {
        XenoCacheDeleteAllDialogFragment().show(supportFragmentManager, null)
        invalidateOptionsMenu()
    }

    /** Show the wiki download dialog.  */
    override fun downloadWiki() {
        WikiCacheDownloadAllDialogFragment().show(supportFragmentManager, null)
    }

    /** Handler for clicking on the FAB.  */
    private fun onFabClick() {
        startActivity(fabType.activityType, null)
    }

    /** Handler for clicking on a region.  */
    private fun onRegionClick(view: View) {
        // Any region view other than the wintering flag, i.e. the breeding text or flag, selects
        // BREEDING.
        val distributionType = if (view.id == binding.winteringFlag.id) {
            DistributionType.WINTERING
        } else {
            DistributionType.BREEDING
        }
        RegionDialogFragment.newInstance(distributionType).show(supportFragmentManager, null)
    }

    /** Determine whether to show the wiki download warning dialog and do the right thing.  */
    private fun onWikiDownloadSelected() {
        // Only more than 500 entities triggers the warning; exactly 500 downloads directly.
        if (model.entities.size > DOWNLOAD_WIKI_WARNING_THRESHOLD) {
            WikiCacheDownloadAllWarningDialogFragment().show(supportFragmentManager, null)
        } else {
            downloadWiki()
        }
    }

    /** Update the cache and view upon deletion of the Xeno-canto cache.  */
    override fun notifyXenoCacheAllDeleted() {
        if (model.notifyXenoCacheAllDeleted()) {
            setFragment()
        }
    }

    /** Setup the main fragment of the main page.  */
    private fun setFragment() {
        val listMode = guidePreferences.usage.listMode
        val newFragment: Fragment = if (ListMode.SYST_GROUP == listMode) {
            GroupListFragment()
        } else if (ListMode.ALPHA_DOWN == listMode || ListMode.SYST_DOWN == listMode) {
            DownListFragment()
        } else {
            EntityListFragment()
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // On the first build after creation or a pause there is no previous fragment, so only the
        // enter fade applies.
        if (fragment != null) {
            val exitTransition: Transition = Fade()
            // Exit and enter fades both last 400 ms so the old and new lists cross-fade.
            exitTransition.setDuration(AnimationTool.DURATION)
            fragment!!.exitTransition = exitTransition
        }
        val enterTransition: Transition = Fade()
        enterTransition.setDuration(AnimationTool.DURATION)
        newFragment.enterTransition = enterTransition

        fragmentTransaction.replace(R.id.content, newFragment)
        if (fragment != null) {
            fragmentTransaction.detach(fragment!!)
        }
        // setFragment also runs from region and cache-deletion callbacks; commitAllowingStateLoss
        // does not throw if state was already saved, though the change may then be lost.
        fragmentTransaction.commitAllowingStateLoss()
        fragment = newFragment
    }

    /** Sets up the spinner and adds a listener for when the spinner item changes.  */
    private fun setupSpinner() {
        binding.spinner.adapter = MainSpinnerAdapter(this)
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val listMode = getListMode(position)
                guidePreferences.usage.setListMode(listMode)
                model.notifyListModeChanged(listMode)
                setFragment()
            }
        }
        // The listener is attached before the selection is set, so the selection callback can save
        // the mode and build the list fragment.
        binding.spinner.setSelection(getPosition(guidePreferences.usage.listMode))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        filterBarAdapter = MainFilterBarAdapter(this, binding)
        // Display types for both distributions are read once, at creation.
        filterBarAdapter.setup(
                getRegionDisplayType(DistributionType.BREEDING),
                getRegionDisplayType(DistributionType.WINTERING))

        binding.fab.setImageResource(fabType.iconId)
        binding.fab.setOnClickListener { onFabClick() }
        // A click listener makes the bottom bar clickable, so taps on it are consumed instead of
        // reaching views below.
        binding.bottom.setOnClickListener { onDoNothing() }
        binding.breedingText.setOnClickListener { view -> onRegionClick(view) }
        binding.breedingFlag.setOnClickListener { view -> onRegionClick(view) }
        binding.winteringFlag.setOnClickListener { view -> onRegionClick(view) }
        guidePreferences.init(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        MenuCompat.setGroupDividerEnabled(menu, true)

        // Setup the search menu.
        val searchItem = menu.findItem(R.id.main_action_search)
        if (searchItem != null) {
            // The search item is recreated on every menu inflation; hint and description are set
            // only on the first view, and later menus reuse that same action view so listeners set
            // in setupSearchView stay attached.
            if (searchMenuItem == null) {
                searchItem.actionView?.let {
                    if (it is SearchView) {
                        it.queryHint = getString(R.string.main_search_hint)
                        it.contentDescription = getString(R.string.main_search_content_description)
                    }
                }
            } else {
                // Reuse the existing search view.
                searchItem.actionView = searchMenuItem?.actionView
            }
            searchMenuItem = searchItem
        }
        if (isFree) {
            val playMenuItem = menu.findItem(R.id.main_action_play)
            playMenuItem.setTitle(R.string.menu_action_play_free)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.main_action_about -> startActivity(ActivityType.ABOUT, null)
            R.id.main_action_help -> startActivity(ActivityType.HELP_MAIN, null)
            R.id.main_action_play -> startPlay(PLAY_STORE_LISTING_PREFIX + playPackageName)
            R.id.main_action_play_apps -> startPlay(PLAY_DEVELOPERS_PAGE)
            R.id.main_action_settings -> startActivity(ActivityType.SETTINGS_MAIN, null)
            R.id.main_action_wiki_delete -> deleteWiki()
            R.id.main_action_wiki_download -> onWikiDownloadSelected()
            R.id.main_action_xeno_delete -> deleteXeno()
            else -> {
            }
        }
        // The superclass result is returned even for items handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // The fragment is detached and forgotten on pause; onPostResume calls setupSpinner, which
        // builds a fresh one, so no fragment is kept across a pause.
        fragment?.let {
            supportFragmentManager.beginTransaction().detach(it).commit()
        }
        fragment = null
    }

    override fun onPostResume() {
        super.onPostResume()
        searchMenuItem?.collapseActionView()
        setupSpinner()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val deleteWikiItem = menu.findItem(R.id.main_action_wiki_delete)
        // Each delete item is enabled only while its cache holds something: wiki files exist, or
        // at least one recording is stored.
        GuideUtils.setMenuEnabledState(deleteWikiItem, WikiCacheHelper.filesExist(applicationContext))
        val deleteXenoItem = menu.findItem(R.id.main_action_xeno_delete)
        GuideUtils.setMenuEnabledState(deleteXenoItem, RecordingDbHelper.getInstance(this).count() > 0)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onStart() {
        super.onStart()
        displayEula()
        // If near location sorting is selected, request the location permission.
        if (XenoReadHelper.XenoSortOrder.NEAR == guidePreferences.settings.xenoSortOrder) {
            // Location permission is requested only for the near sort order, on every start.
            requestLocationPermission()
        }
    }

    override fun setupSearchView(suggestionsAdapter: CursorAdapter?,
                                 suggestionListener: SearchView.OnSuggestionListener?,
                                 queryTextListener: SearchView.OnQueryTextListener?) {
        val searchView = searchMenuItem?.actionView
        if (searchView is SearchView) {
            // Listeners are applied on a later main-thread pass rather than synchronously; the
            // view captured now is the one configured.
            handler.post {
                searchView.suggestionsAdapter = suggestionsAdapter
                searchView.setOnSuggestionListener(suggestionListener)
                searchView.setOnQueryTextListener(queryTextListener)
            }
        } else {
            Log.w(TAG, "Cannot setup search view because searchMenuItem is null or searchMenuItem.getActionView() is not " +
                    "a SearchView.")
        }
    }

    override fun startDetailActivity(entity: Entity?, options: ActivityOptionsCompat?) {
        if (canShowDetail(entity)) {
            state.entity = entity
            startActivity(ActivityType.DETAIL, options)
        }
    }

    override fun updateEligibleEntities(numEligibleEntities: Int) {
        filterBarAdapter.updateEligibleEntities(numEligibleEntities)
    }

    override fun updateRegion(type: DistributionType, region: Region?) {
        // Selecting the region already stored is a no-op, so the preference, model and fragment
        // are not rebuilt needlessly.
        if (region == guidePreferences.usage.getDistributionRegion(type)) {
            return
        }
        guidePreferences.usage.setDistributionRegion(type, region)
        model.notifyDistributionChanged()
        filterBarAdapter.updateRegions(type, region)
        setFragment()
    }

    /** @return The package name for Google Play, which may or may not be the same as the installed package.
     */
    private val playPackageName: String
        get() = if (isFree) {
            // Drops as many trailing characters as FREE_PACKAGE_SUFFIX has (four) without checking
            // them, so a free package "a.b.guidefree" maps to "a.b.guide"; the free package name
            // must end with the suffix.
            packageName.substring(0, packageName.length - FREE_PACKAGE_SUFFIX.length)
        } else {
            packageName
        }

    /** @return The location of this list mode in the list of spinner values specified by resources.
     */
    private fun getPosition(listMode: ListMode?): Int {
        val values = resources.getStringArray(R.array.usage_main_spinner_codes)
        // Returns -1 when the mode is not among the codes; a null mode is matched as the string
        // "null".
        return values.indexOf(listMode.toString())
    }

    /** @return The list mode at this position in the list of spinner values specified by resources.
     */
    private fun getListMode(position: Int): ListMode {
        val values = resources.getStringArray(R.array.usage_main_spinner_codes)
        // Position must be inside the resource array, and each code there must be a ListMode
        // constant name, or valueOf throws IllegalArgumentException.
        return ListMode.valueOf(values[position])
    }

    /** Start a Google Play activity for the given uri.  */
    private fun startPlay(uri: String) {
        if (!isEnabled) {
            return
        }
        try {
            // The intent is limited to the Play Store app; if that app is absent,
            // ActivityNotFoundException is caught and a snackbar is shown.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("com.android.vending"))
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "Google Play could not be started for uri: $uri.")
            showSnackbar(binding.root, binding.fab, getString(R.string.main_play_activity_not_found))
        }
    }

    companion object {
        private const val TAG = "AbstractMainActivity"

        /** Prefix of Play Store listing for particular app.  */
        private const val PLAY_STORE_LISTING_PREFIX =
            "http://play.google.com/store/apps/details?id="

        /** Location of developer's page in the Play Store.  */
        private const val PLAY_DEVELOPERS_PAGE =
            "http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"

        /** Threshold of entities for which to display a warning.  */
        private const val DOWNLOAD_WIKI_WARNING_THRESHOLD = 500

        /** Package name suffix for the free app only.  */
        private const val FREE_PACKAGE_SUFFIX = "free"
    }
}
