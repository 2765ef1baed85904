/*
 * Lets a download report its progress and ask whether it should stop.
 */
package com.melritra.guidelib.xeno.download

interface XenoDownloadCallback {
    fun initProgress(max: Int) {}
    fun incrementProgress(progress: Int) {}
    fun isCancelled(): Boolean
}
