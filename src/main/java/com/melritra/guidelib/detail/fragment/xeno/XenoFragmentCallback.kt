/*
 * Lets list items ask the fragment to play a recording and refresh the list.
 */
package com.melritra.guidelib.detail.fragment.xeno

import com.melritra.guidelib.xeno.model.Recording

interface XenoFragmentCallback {

    fun notifyDownloadedRecordingsUpdated()
    fun showPlayDialogFragment(recording: Recording)
}
