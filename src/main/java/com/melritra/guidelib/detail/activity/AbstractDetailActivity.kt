/*
 * Shows one entity at a time in a view pager, with a tab row that switches the detail mode for
 * every page. onCreate inflates the layout and wires the toolbar and pager-strip adapters.
 * onResume builds the pager for the stored mode at the current entity's index, and onPostResume
 * then rebuilds the tabs. Selecting a tab saves the mode to preferences and rebuilds the pager.
 * Page changes reach the pager adapter, and updateEntityIndex keeps state.entity, the toolbar
 * texts and the strip texts in step.
 */
package com.melritra.guidelib.detail.activity

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.AbstractGuideActivity
import com.melritra.guidelib.common.activity.ActivityType
import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.common.tool.AnimationTool
import com.melritra.guidelib.databinding.DetailBinding
import com.melritra.guidelib.databinding.DetailTabBinding
import com.melritra.guidelib.detail.fragment.DetailFragmentFactory.DetailMode
import com.melritra.guidelib.main.model.Taxonomy

/**
 * Abstract activity for entity details.
 */
abstract class AbstractDetailActivity : AbstractGuideActivity(), DetailActivityCallback,
    TabLayout.OnTabSelectedListener {

    /** Binding for detail layout. */
    private lateinit var binding: DetailBinding

    /** Adapter implementing the logic for the pager strip. */
    private lateinit var pagerStripAdapter: DetailPagerStripAdapter

    /** Adapter implementing the logic for the toolbar. */
    private lateinit var toolbarAdapter: DetailToolbarAdapter

    /** Adapter implementing the logic for the view pager. */
    private lateinit var viewPagerAdapter: DetailViewPagerAdapter

    /**
     * Catches back button pressed events.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {

        /**
         * {@inheritDoc}
         */
        override fun handleOnBackPressed() {
            // Back is always handled by closing this activity, because the callback is enabled
            // from construction.
            finish()
        }
    }

    /**
     * Passes page changes to the current view pager adapter. It is removed before each
     * registration, so repeated pager setups do not stack it.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        /**
         * {@inheritDoc}
         */
        override fun onPageSelected(position: Int) = viewPagerAdapter.onPageSelected(position)
    }

    /**
     * Creates a tab view.
     *
     * @param tabLayout Tab layout containing the tabs.
     * @param textId Resource ID for the tab text.
     * @return The inflated tab view.
     */
    private fun createTabView(tabLayout: TabLayout, @StringRes textId: Int): View {
        // The view is not attached here, since the tab takes it as its custom view.
        val tabBinding = DetailTabBinding.inflate(layoutInflater, tabLayout, false)
        // Each child the icon view creates is an ImageView styled as non-clickable, and icon swaps
        // fade in and out.
        tabBinding.icon.setFactory {
            ImageView(ContextThemeWrapper(this, R.style.icon_non_clickable), null, 0)
        }
        tabBinding.icon.inAnimation = AnimationTool.createFadeIn(this)
        tabBinding.icon.outAnimation = AnimationTool.createFadeOut(this)
        tabBinding.header.setText(textId)
        return tabBinding.root
    }

    /**
     * Called when pager strip text is clicked.
     *
     * @param view Text clicked.
     */
    private fun onPrevOrNextTextClick(view: View) =
        pagerStripAdapter.onPrevOrNextTextClick(view, binding.viewPager)

    /**
     * Sets up the tab layout.
     */
    private fun setupTabs() {
        val tabLayout = binding.tabLayout
        // This runs on every onPostResume, so old tabs are cleared first; without this, each
        // resume would append three more tabs.
        if (tabLayout.tabCount > 0) {
            tabLayout.removeAllTabs()
        }
        // The stored mode's ordinal is used as a tab position below, so the tabs must be added in
        // DetailMode declaration order.
        tabLayout.addTab(
            tabLayout.newTab()
                .setTag(DetailMode.FACTS)
                .setCustomView(createTabView(tabLayout, R.string.detail_tab_facts))
        )
        tabLayout.addTab(
            tabLayout.newTab()
                .setTag(DetailMode.WIKI)
                .setCustomView(createTabView(tabLayout, R.string.detail_tab_wiki))
        )
        tabLayout.addTab(
            tabLayout.newTab()
                .setTag(DetailMode.XENO)
                .setCustomView(createTabView(tabLayout, R.string.detail_tab_xeno))
        )
        val detailModeOrdinal = guidePreferences.usage.detailMode.ordinal
        // The first added tab is already selected, so a stored ordinal of 0 needs no change, while
        // an ordinal of 2 selects the third tab.
        if (detailModeOrdinal != tabLayout.selectedTabPosition) {
            tabLayout.getTabAt(detailModeOrdinal)?.select()
        }
        // The listener is attached only after the stored tab is selected, so that restoring the
        // tab does not fire onTabSelected and rebuild the pager. onPause removes the listener, so
        // each resume holds a single registration.
        tabLayout.addOnTabSelectedListener(this)
    }

    /**
     * Sets up the view pager.
     *
     * @param animate Animate view pager setup if true.
     */
    private fun setupViewPager(animate: Boolean) {
        // Accesses the entities before reading the current entity; the result is unused.
        model.entities
        val currentEntity = state.entity
        if (currentEntity == null) {
            Log.e(TAG, "View pager cannot be setup because there is no current entity.")
            return
        }
        // A new adapter is built on each call with the mode read from preferences; onTabSelected
        // saves the new mode before calling this method.
        viewPagerAdapter = DetailViewPagerAdapter(this, guidePreferences.usage.detailMode)
        binding.viewPager.let { viewPager ->
            viewPager.adapter = viewPagerAdapter
            viewPager.unregisterOnPageChangeCallback(onPageChangeCallback)
            viewPager.registerOnPageChangeCallback(onPageChangeCallback)
            // The pager jumps straight to the current entity without a scroll animation.
            viewPager.setCurrentItem(currentEntity.index, false)
            viewPager.setPageTransformer(ZOOM_OUT_PAGE_TRANSFORMER)
            // This keeps one page built on each side of the visible page.
            viewPager.offscreenPageLimit = 1
            viewPager.isSaveEnabled = false
            if (animate) {
                binding.viewPager.startAnimation(AnimationTool.createFadeIn(this))
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun getTaxonomy(@IdRes taxonomyResId: Int) = model.taxonomies[taxonomyResId]

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before the adapters below are created, because they receive it.
        binding = DetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }
        toolbarAdapter = DetailToolbarAdapter(this, binding)
        toolbarAdapter.setup()
        pagerStripAdapter = DetailPagerStripAdapter(this, binding)
        pagerStripAdapter.setup()
        // Both strip texts share one handler, and the pager-strip adapter tells them apart by view
        // id.
        binding.prevPage.setOnClickListener { onPrevOrNextTextClick(it) }
        binding.nextPage.setOnClickListener { onPrevOrNextTextClick(it) }
        // The callback is tied to this activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.detail_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * {@inheritDoc}
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both actions start another activity, and the superclass result is still returned for
            // every item.
            R.id.detail_action_help -> startActivity(ActivityType.HELP_DETAIL, null)
            R.id.detail_action_settings -> startActivity(ActivityType.SETTINGS_DETAIL, null)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * {@inheritDoc}
     */
    override fun onPause() {
        super.onPause()
        // This pairs with the listener being added again in setupTabs.
        binding.tabLayout.removeOnTabSelectedListener(this)
    }

    /**
     * {@inheritDoc}
     */
    override fun onPostResume() {
        super.onPostResume()
        // onResume runs before this, so viewPagerAdapter already exists when the tab listener is
        // attached; onTabReselected relies on that.
        setupTabs()
    }

    /**
     * {@inheritDoc}
     */
    override fun onResume() {
        super.onResume()
        setupViewPager(false)
    }

    /**
     * {@inheritDoc}
     */
    override fun onTabReselected(tab: TabLayout.Tab) = viewPagerAdapter.scrollToTop()

    /**
     * {@inheritDoc}
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        // A tab whose tag is not a DetailMode is ignored.
        val selectedDetailMode = tab.tag as? DetailMode ?: return
        // The mode is saved and the pager rebuilt inside the block given to the fade-out;
        // setupViewPager(true) then fades the new pager in.
        binding.viewPager.startAnimation(AnimationTool.createFadeOut(this) {
            guidePreferences.usage.setDetailMode(selectedDetailMode)
            setupViewPager(true)
        })
    }

    /**
     * {@inheritDoc}
     */
    override fun onTabUnselected(tab: TabLayout.Tab) = Unit

    /**
     * {@inheritDoc}
     */
    override fun startGalleryActivity(clickedImage: Image) {
        // The image travels through shared state, because the start call passes no extras.
        state.clickedImage = clickedImage
        startActivity(ActivityType.GALLERY, null, true)
    }

    /**
     * {@inheritDoc}
     */
    override fun updateEntityIndex(index: Int) {
        // The index comes from a page selection, and the stored entity is what setupViewPager
        // later reads. At index 0, the strip asks for entity -1 and gets empty text, so the
        // previous text is disabled.
        val entity = model.entities[index]
        state.entity = entity
        toolbarAdapter.updateTexts(entity)
        pagerStripAdapter.updateTexts(index)
    }

    /**
     * {@inheritDoc}
     */
    override fun updateTabIcons(@DrawableRes selectedTabIconId: Int) {
        for (tabIndex in 0 until binding.tabLayout.tabCount) {
            val tab = binding.tabLayout.getTabAt(tabIndex) ?: continue
            val tabBinding = DetailTabBinding.bind(tab.customView ?: continue)
            // An icon shows only on the selected tab and only for a nonzero ID. For example, with
            // a nonzero ID and tab 1 selected, tab 1 shows the icon while tabs 0 and 2 are hidden.
            // An ID of 0 hides all icons.
            if (selectedTabIconId != 0 && binding.tabLayout.selectedTabPosition == tabIndex) {
                tabBinding.icon.setImageResource(selectedTabIconId)
                tabBinding.icon.visibility = View.VISIBLE
            } else {
                tabBinding.icon.setImageDrawable(null)
                tabBinding.icon.visibility = View.GONE
            }
        }
        // A layout pass is requested so that the tab sizes follow the changed icon visibility.
        binding.tabLayout.requestLayout()
    }

    /**
     * Static names.
     */
    companion object {

        /** Logger tag. */
        private const val TAG = "AbstractDetailActivity"

    }
}
