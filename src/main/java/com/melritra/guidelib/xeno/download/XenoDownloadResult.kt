/*
 * Lists the possible results of a recording download, and each one holds a string resource that
 * describes it.
 */
package com.melritra.guidelib.xeno.download

import androidx.annotation.StringRes
import com.melritra.guidelib.R

enum class XenoDownloadResult(@StringRes val messageRes: Int) {

    CANCELLED(R.string.xeno_download_result_cancelled),
    ERROR_CONNECT(R.string.xeno_download_result_connect_error),
    ERROR_READ(R.string.xeno_download_result_read_error),
    ERROR_WRITE(R.string.xeno_download_result_write_error),
    SUCCESS(R.string.xeno_download_result_success)
}
