package com.melritra.guide.birdlist.wiki

import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.io.File

/**
 * The device WebView's part of saving pages: saveWebArchive writes an archive file and answers on
 * the main thread. Keeps the WebView that last loaded a URL for the tests.
 */
@Implements(WebView::class)
class ArchivingShadowWebView : ShadowWebView() {

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        last = realView as WebView
    }

    @Implementation
    fun saveWebArchive(basename: String, autoname: Boolean, callback: ValueCallback<String>?) {
        File(basename).writeText("archive of $lastLoadedUrl")
        Handler(Looper.getMainLooper()).post { callback?.onReceiveValue(basename) }
    }

    companion object {
        var last: WebView? = null
    }
}
