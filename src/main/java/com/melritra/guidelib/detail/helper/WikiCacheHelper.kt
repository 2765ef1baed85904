package com.melritra.guidelib.detail.helper

import android.content.Context
import android.webkit.WebView
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.main.model.Entity
import java.io.File

/**
 * Helper to locate cached wiki .mht files and to load them into web views.
 */
object WikiCacheHelper {

    /**
     * Files live at <filesDir>/wiki/<language>/<name>.mht, where <language> is the enum's string
     * form. filesExist() gives false when the wiki directory is missing, and counts language
     * subdirectories as entries.
     */
    private const val DIR_WIKI = "wiki"
    private const val FILE_EXTENSION_MHT = ".mht"
    private const val URL_FILE_PREFIX = "file://"

    /**
     * Checks whether at least one file is present in the "wiki" directory.
     */
    fun filesExist(applicationContext: Context) = File(getWikiDir(applicationContext)).listFiles()?.isNotEmpty() ?: false

    /**
     * Returns the path to the directory that contains the wiki files for the specified [language].
     */
    fun getDir(applicationContext: Context, language: Translated.Language) =
            getWikiDir(applicationContext) + File.separator + language

    /**
     * Returns the path of the mht file for the specified [entity] in the specified [language].
     */
    fun getFile(applicationContext: Context, language: Translated.Language, entity: Entity) =
            getDir(applicationContext, language) + File.separator +
                    GuideUtils.getFileName(entity) + FILE_EXTENSION_MHT

    /**
     * Returns the whole path to the wiki directory.
     * Each file in this directory is located in a subdirectory that corresponds to a language from the [Translated.Language] enum.
     */
    fun getWikiDir(applicationContext: Context) =
            applicationContext.filesDir.absolutePath + File.separator + DIR_WIKI

    /**
     * Loads the specified [file] into the specified [webView].
     */
    fun loadWebViewFromFile(webView: WebView, file: String) {
        webView.loadUrl(URL_FILE_PREFIX + file)
    }

}
