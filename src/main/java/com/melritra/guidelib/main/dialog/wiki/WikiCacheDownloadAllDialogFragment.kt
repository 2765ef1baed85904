/*
 * Downloads the wiki page of every entity in the model into a local cache, one page at a time.
 * Each page is loaded into a WebView made in code and saved as a web archive. download picks the
 * next entity that needs a page and starts loading it. onPageFinished saves that page and then
 * calls download again, so the WebView callbacks drive the loop. The cancelled flag is shared by
 * all these steps: once cancel sets it, download, the WebView callbacks and the Restarter all
 * stop. A Restarter checks progress on a timer and replaces this dialog with a fresh download if
 * no page was saved in the meantime.
 */
package com.melritra.guidelib.main.dialog.wiki

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.melritra.guidelib.R
import com.melritra.guidelib.common.dialog.DialogTool
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.common.tool.ParserTool
import com.melritra.guidelib.databinding.DialogBinding
import com.melritra.guidelib.databinding.DialogProgressBarBinding
import com.melritra.guidelib.detail.helper.WikiCacheHelper
import com.melritra.guidelib.main.dialog.MainDialogFragment

import java.io.File

class WikiCacheDownloadAllDialogFragment: MainDialogFragment() {

    companion object {
        private const val TAG = "WikiCacheDownloadDlg"

        // If no new page was saved within this interval, the download is restarted
        private const val RESTARTER_INTERVAL = 30000

        // Cached files older than this number of milliseconds will be downloaded again
        private const val MILLISECONDS_IN_A_DAY = 1000 * 60 * 60 * 24
    }

    /**
     * Starts at -1 so that the first increment in download points at entity 0; it always names the
     * entity whose page is being loaded.
     */
    private var entityIndex = -1
    private lateinit var dialogBinding: DialogBinding
    private lateinit var progressBinding: DialogProgressBarBinding
    private var cancelled = false
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var parserTool: ParserTool
    /**
     * Counts the archives saved by this dialog; the Restarter watches it for progress, and
     * download uses it to pick the completion message.
     */
    private var pagesSaved = 0

    /**
     * The do-while increments before it checks, so a run that is just starting begins at 0.
     * Example with three entities where entity 1 is recent: from index 0 it moves to 1, skips it
     * and stops at 2. The progress bar is updated for skipped entities too.
     */
    private fun download(webView: WebView) {
        if (cancelled) return
        // Skip entities that have a recently downloaded file
        do {
            entityIndex++
            DialogTool.updateProgress(resources, entityIndex, progressBinding)
        } while (entityIndex < mainActivityCallback.model.entities.size && recentFileForCurrentEntity())
        // An index equal to the entity count means every entity has been handled; cancel is then
        // used only to show the result and close the dialog.
        if (entityIndex == mainActivityCallback.model.entities.size) {
            val resource = if (pagesSaved == 0) R.string.main_dialog_wiki_download_completed_nothing_loaded else R.string.main_dialog_wiki_download_completed
            cancel(getString(resource))
        } else {
            val entity = mainActivityCallback.model.entities[entityIndex]
            val detail = parserTool.getDetail(entity)
            val url = detail.getWiki(mainActivityCallback.guidePreferences.settings.wikiLang)
            webView.loadUrl(url)
        }
    }

    /**
     * File.lastModified returns 0 for a file that does not exist, so an entity with no cached page
     * is never treated as recent. The cutoff is the current time minus 86,400,000 ms.
     */
    private fun recentFileForCurrentEntity(): Boolean {
        val filename = WikiCacheHelper.getFile(mainContext.applicationContext, mainActivityCallback.guidePreferences.settings.wikiLang, mainActivityCallback.model.entities[entityIndex])
        val file = File(filename)
        val cutoff = System.currentTimeMillis() - MILLISECONDS_IN_A_DAY
        return file.lastModified() > cutoff
    }

    /**
     * The flag is set before the dismiss so that any callback or Restarter run that is still
     * pending returns early.
     */
    private fun cancel(message: String) {
        mainActivityCallback.displayToast(message)
        cancelled = true
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ensure the cache directory exists
        val dir = WikiCacheHelper.getDir(mainContext.applicationContext, mainActivityCallback.guidePreferences.settings.wikiLang)
        // mkdirs returns false when the directory already exists, so a false result is only
        // logged.
        val success = File(dir).mkdirs()
        if (!success) {
            Log.i(TAG, "Mkdirs failed, probably because the directory is already created and nothing to worry about.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View {
        val binding = DialogBinding.inflate(inflater, container, false)
        binding.content.visibility = View.VISIBLE
        // The progress bar is attached inside the content area, which is made visible just above.
        progressBinding = DialogProgressBarBinding.inflate(inflater, binding.content, true)
        dialogBinding = binding
        return dialogBinding.root
    }

    override fun onStart() {
        super.onStart()
        // When the list is empty, cancel sets cancelled, so the Restarter and download below
        // return at once.
        if (mainActivityCallback.model.entities.isEmpty()) {
            cancel(getString(R.string.main_dialog_wiki_download_no_entity))
        }
        parserTool = ParserTool(mainActivityCallback)
        DialogTool.initProgress(mainActivityCallback.model.entities.size, progressBinding)
        val webView = WebView(mainContext)
        webView.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                if (cancelled) return
                // entityIndex still names the entity that download loaded, because it only
                // advances after the save succeeds.
                val filename = WikiCacheHelper.getFile(mainContext.applicationContext, mainActivityCallback.guidePreferences.settings.wikiLang, mainActivityCallback.model.entities[entityIndex])
                // With autoname false the archive is written to exactly this path. A null result
                // means the save failed and ends the whole run; on success the next entity is
                // started.
                view.saveWebArchive(filename, false) { result ->
                    if (result == null) {
                        cancel(getString(R.string.main_dialog_wiki_download_save_error))
                    } else {
                        pagesSaved++
                        download(webView)
                    }
                }
            }
            override fun onReceivedError(view: WebView, request: WebResourceRequest, webResourceError: WebResourceError) {
                val internetConnected = GuideUtils.hasInternetConnection(mainContext)
                val error = GuideUtils.getSystemWebError(webResourceError)
                // Only a failure of the main page stops the download. If the device is offline,
                // the missing-internet text is shown in place of the system error. Errors from
                // sub-resources are only logged, and only when the device is online.
                if (request.url.toString() == view.url) {
                    if (internetConnected) {
                        Log.e(TAG, "Received error from web view url: $error.")
                        cancel(String.format(getString(R.string.main_dialog_wiki_download_load_error), error))
                    } else {
                        cancel(String.format(getString(R.string.main_dialog_wiki_download_load_error), mainContext.getString(R.string.common_missing_internet_message).lowercase()))
                    }
                } else {
                    if (internetConnected) {
                        Log.e(TAG, "Received error from other url: $error.")
                    }
                }
            }
        }
        // The first run stores pagesSaved against -1 and schedules the next check; every later
        // check needs at least one new page within the interval.
        Restarter().run()
        download(webView)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen ends the run, and the check avoids a second toast when the run has
        // already finished or failed.
        if (!cancelled) cancel(getString(R.string.main_dialog_wiki_download_cancelled))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogTool.init(dialog)
        val binder = DialogTool.Binder(mainContext, dialogBinding)
        binder.setIcon(R.drawable.ic_outline_download_white_24dp)
        binder.setTitle(R.string.main_dialog_wiki_download_title)
        binder.setMessage(R.string.main_dialog_wiki_download_message)
        binder.setPrimaryButton(R.string.dialog_button_cancel) {
            dialog?.dismiss()
        }
    }

    private inner class Restarter: Runnable {

        private var lastPagesSaved = -1

        override fun run() {
            if (cancelled) return
            if (pagesSaved == lastPagesSaved) {
                // When the count has not changed since the last check, the activity starts a fresh
                // download and this dialog closes; the recent-file skip then lets the new run pass
                // over pages saved in the last day.
                mainActivityCallback.downloadWiki()
                Log.d(TAG, "Dialog restarted. Pages saved: $pagesSaved")
                cancel(getString(R.string.main_dialog_wiki_restarted))
            } else {
                lastPagesSaved = pagesSaved
                handler.postDelayed(this, RESTARTER_INTERVAL.toLong())
            }
        }
    }
}
