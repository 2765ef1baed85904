/*
 * Switches the wiki WebView between a loading state, a shown page and an error message according
 * to page events. The WebView stays hidden behind the progress bar until a page finishes without
 * error. After that, links open outside through GuideUtils.openUrl. A failure of the displayed URL
 * replaces the progress bar with an icon and a message. errorReceived is set by onReceivedError
 * and read by onPageFinished, because WebView still reports a finished page after a failed load.
 */
package com.melritra.guidelib.detail.fragment.wiki

import android.content.Context
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.melritra.guidelib.R
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.DetailWikiBinding

class WikiWebViewClient(val context: Context, val binding: DetailWikiBinding) : WebViewClient() {
    /**
     * Never reset, so after one main-page error this client never reveals the WebView again.
     */
    private var errorReceived: Boolean = false

    /**
     * Also runs after a failed load; the flag keeps the error message from being covered by a
     * broken page.
     */
    override fun onPageFinished(view: WebView, url: String) {
        if (!errorReceived) {
            binding.progressBar.visibility = View.GONE
            binding.webView.visibility = View.VISIBLE
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // While hidden, the page is still loading, so redirects stay in the WebView. Once shown,
        // the URL goes to GuideUtils.openUrl, and returning true keeps the WebView on its page.
        return if (view.visibility == View.VISIBLE) {
            GuideUtils.openUrl(context, request.url)
            true
        } else {
            false
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        val hasInternetConnection = GuideUtils.hasInternetConnection(context)
        val systemWebError = GuideUtils.getSystemWebError(error)

        // Only an error for the URL the WebView is showing changes the UI. Failures of other
        // resources, such as images or scripts, are only logged.
        if (request.url.toString() == view.url) {

            // Multiplies the progress bar's indeterminate drawable colors by the window background
            // color.
            binding.progressBar.indeterminateDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(context, R.color.window_background),
                BlendModeCompat.MODULATE
            )
            binding.progressBar.visibility = View.GONE
            binding.webView.visibility = View.GONE

            // When online, the message shows the system's error text. When offline, it shows the
            // missing-internet string, so a generic load error is not shown for a network that is
            // down.
            if (hasInternetConnection) {
                Log.e(TAG, "Received error from web view url: $systemWebError.")
                binding.icon.setImageResource(R.drawable.ic_outline_error_white_24dp)
                binding.message.text = GuideUtils.getSystemWebError(error)
            }
            else {
                binding.icon.setImageResource(R.drawable.ic_outline_warning_amber_white_24dp)
                binding.message.text = context.getString(R.string.common_missing_internet_message)
            }

            binding.messageLayout.visibility = View.VISIBLE
            errorReceived = true
        }
        else if (hasInternetConnection) {
            Log.e(TAG, "Received error from other url: $systemWebError.")
        }
    }

    companion object {
        private const val TAG = "WikiWebViewClient"
    }
}
