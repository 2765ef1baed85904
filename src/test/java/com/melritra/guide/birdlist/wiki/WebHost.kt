/*
 * Drives a WebView's surroundings from test code. setOnline publishes a capability set for the
 * active network, and finishPage and failPage call the WebViewClient that the app installed on the
 * view, as the engine would. Both page callbacks read the view's current URL, so the view must
 * have loaded a page first. Tests set the network state before a failure when the app's reaction
 * depends on it.
 */
package com.melritra.guide.birdlist.wiki

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The device's part around a WebView: the network state and the client's page callbacks. */
object WebHost {
    /**
     * failPage reports this description with ERROR_CODE, and tests build their expected messages
     * from the two, as "net::ERR_CONNECTION_REFUSED (-6)".
     */
    const val ERROR = "net::ERR_CONNECTION_REFUSED"
    const val ERROR_CODE = -6

    fun setOnline(context: Context, online: Boolean) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Online means the capabilities carry NET_CAPABILITY_VALIDATED. Offline keeps the active
        // network but gives it an empty capability set.
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /**
     * The url!! throws if the view has not loaded anything yet.
     */
    fun finishPage(view: WebView) = shadowOf(view).webViewClient.onPageFinished(view, view.url!!)

    /** The main page of [view] fails to load. */
    fun failPage(view: WebView) {
        // The request claims the main frame and the view's current URL, so the error belongs to
        // the page itself.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(view.url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = ERROR_CODE
            override fun getDescription() = ERROR
        }
        shadowOf(view).webViewClient.onReceivedError(view, request, error)
    }
}
