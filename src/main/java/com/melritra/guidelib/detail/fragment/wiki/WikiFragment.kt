/*
 * Shows an entity's wiki page in a WebView tab, loading a cached file when one exists for the
 * chosen wiki language and the remote wiki URL otherwise. onViewCreated hides the WebView behind a
 * progress bar and hands page events to WikiWebViewClient, which reveals the page or shows an
 * error. loadedFromFile records which source was used. getTabIconId reuses that value, or checks
 * the cache file itself if it is called before the view exists, so the download icon appears only
 * for cached pages. onDestroyView detaches and destroys the WebView.
 */
package com.melritra.guidelib.detail.fragment.wiki

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melritra.guidelib.R
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.databinding.DetailWikiBinding
import com.melritra.guidelib.detail.activity.DetailViewPagerAdapter
import com.melritra.guidelib.detail.fragment.AbstractDetailFragment
import com.melritra.guidelib.detail.helper.WikiCacheHelper
import com.melritra.guidelib.detail.model.Detail
import com.melritra.guidelib.main.model.Entity
import java.io.File

class WikiFragment : AbstractDetailFragment(),
    DetailViewPagerAdapter.GetTabIconInterface,
    DetailViewPagerAdapter.ScrollToTopInterface {

    private lateinit var binding: DetailWikiBinding
    /**
     * Stays null until getTabIconId or onViewCreated checks for the cache file; true means the
     * cache file existed at that check.
     */
    private var loadedFromFile: Boolean? = null

    /**
     * Returns 0 unless the cache file exists. For example, with no cached file for wikiLang,
     * iconId stays 0.
     */
    override fun getTabIconId(applicationContext: Context, guidePreferences: GuidePreferences): Int {
        var iconId = 0

        if (loadedFromFile == null) {
            val wikiLang = guidePreferences.settings.wikiLang
            val file = WikiCacheHelper.getFile(applicationContext, wikiLang, entity)
            loadedFromFile = File(file).exists()
        }

        if (loadedFromFile == true) {
            iconId = R.drawable.ic_outline_download_white_18dp
        }

        return iconId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DetailWikiBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val webView = binding.webView
        // Detaching first means the WebView is out of the view hierarchy before destroy is called.
        binding.frameLayout.removeView(webView)
        webView.destroy()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val wikiLang = detailCallback.guidePreferences.settings.wikiLang

        // The WebView starts hidden: WikiWebViewClient shows it when loading finishes, and its
        // link handling depends on this visibility.
        binding.progressBar.visibility = View.VISIBLE
        binding.messageLayout.visibility = View.GONE
        binding.webView.visibility = View.GONE
        binding.webView.settings.allowFileAccess = true
        binding.webView.settings.safeBrowsingEnabled = false
        binding.webView.webViewClient = WikiWebViewClient(detailCallback.activity, binding)

        val applicationContext = detailCallback.activity.applicationContext
        val file = WikiCacheHelper.getFile(applicationContext, wikiLang, entity)

        // Overwriting loadedFromFile here keeps the tab icon in line with the source that was
        // actually loaded.
        if (File(file).exists()) {
            WikiCacheHelper.loadWebViewFromFile(binding.webView, file)
            loadedFromFile = true
        }
        else {
            binding.webView.loadUrl(detail.getWiki(wikiLang))
            loadedFromFile = false
        }
    }

    override fun scrollToTop() {
        // Scrolls the outer scrollView rather than the WebView itself.
        binding.scrollView.scrollTo(0, 0)
    }

    companion object {
        /**
         * Entity and detail travel as fragment arguments through AbstractDetailFragment, so they
         * are available again when the fragment is recreated.
         */
        fun newInstance(entity: Entity, detail: Detail): WikiFragment {
            val wikiFragment = WikiFragment()
            AbstractDetailFragment.setDetailFragmentArguments(wikiFragment, entity, detail)
            return wikiFragment
        }
    }
}
