/*
 * A singleton of shared helpers for the guide app. It covers float comparison with a tolerance,
 * picking a language from the device locale, opening HTTPS GET connections, deleting downloaded
 * recordings, filtering entities by region, string and date formatting, web error text, a
 * connectivity check, combining hash codes and small view adjustments. Most methods stand alone.
 * The three public language getters share one private resolver, each passing its own string-array
 * resource. The two XML date methods share one formatter.
 */
package com.melritra.guidelib.common.tool

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.text.Spanned
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.annotation.ArrayRes
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.text.HtmlCompat

import com.google.android.material.textview.MaterialTextView
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.preferences.UsagePreferences
import com.melritra.guidelib.main.activity.DistributionType
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.xeno.download.XenoDownloadHelper
import com.melritra.guidelib.xeno.model.Recording
import com.melritra.guidelib.xeno.model.RecordingDbHelper

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.net.ssl.HttpsURLConnection

import kotlin.math.abs

object GuideUtils {

  /**
   * Tolerances for equalsSmallDiffAllowed. The bound is inclusive, so a difference of exactly this
   * size counts as equal.
   */
  const val MAX_DOUBLE_DIFF = 0.0001
  const val MAX_FLOAT_DIFF = 0.0001f

  const val DEV_BUILD = false

  const val MS_PER_SECOND = 1000
  const val SNACKBAR_DURATION = 3000
  const val XML_DATE_FORMAT_STRING = "yyyy-MM-dd"

  const val THUMBNAIL_SIZE = 128
  const val LARGE_IMAGE_WIDTH = 1280
  const val LARGE_IMAGE_HEIGHT = 720

  /**
   * Used by hashCode(vararg) as the starting value and the per-element multiplier.
   */
  const val HASH_CODE_SEED = 17 // Could be any prime number.
  const val HASH_CODE_FACTOR = 37 // Could be any prime number.

  const val FILE_NAME_SEPARATOR = "_"

  /**
   * Pinned to Locale.US so parsing "yyyy-MM-dd" does not depend on the device locale. It is shared
   * by formatXmlDate and parseXmlDate.
   */
  private val XML_DATE_FORMAT = SimpleDateFormat(XML_DATE_FORMAT_STRING, Locale.US)

  private val DEFAULT_LANGUAGE = Translated.Language.en
  private val PERCENTAGE_FORMAT = DecimalFormat("0%")

  /**
   * Computed once on first access. It divides maxMemory bytes by 1024*1024 with integer division,
   * so 268,435,456 bytes gives 256 and any remainder is dropped.
   */
  val HEAP_SIZE_IN_MB: Long by lazy {
    Runtime.getRuntime().maxMemory() / 1_048_576
  }

  /**
   * Both Norwegian written standards are mapped to the single Translated.Language.no before the
   * lookup.
   */
  private const val LANGUAGE_CODE_BOKMAL = "nb"
  private const val LANGUAGE_CODE_NYNORSK = "nn"

  private const val TAG = "GuideUtils"

  private const val HTTPS_TIMEOUT = 15_000
  private const val HTTPS_GET = "GET"

  /**
   * Icon alpha values on the 0 to 255 scale used by setMenuEnabledState: 128 when disabled, 240
   * when enabled.
   */
  const val DISABLED_ALPHA = 128
  private const val TEXT_NORMAL_ALPHA = 240

  fun equalsSmallDiffAllowed(arg1: Double, arg2: Double): Boolean {
    return abs(arg1 - arg2) <= MAX_DOUBLE_DIFF
  }

  fun equalsSmallDiffAllowed(arg1: Float, arg2: Float): Boolean {
    return abs(arg1 - arg2) <= MAX_FLOAT_DIFF
  }

  /**
   * Takes the primary locale's language code and folds nb and nn into "no". It accepts the code
   * only if it appears in the given string array, and otherwise returns English. Every array entry
   * must match a Translated.Language constant name, or valueOf throws. Examples: a device set to
   * nb gives Language.no if the array lists "no"; a language missing from the array gives en.
   */
  private fun getCurrentLanguage(resources: Resources, @ArrayRes languageArrayResId: Int): Translated.Language {
    val locales = ConfigurationCompat.getLocales(resources.configuration)
    // An empty locale list gives null here, the find then fails, and the default language is
    // returned.
    var languageCode = locales[0]?.language
    if (languageCode == LANGUAGE_CODE_BOKMAL || languageCode == LANGUAGE_CODE_NYNORSK) {
      languageCode = Translated.Language.no.toString()
    }

    val languageValue = resources.getStringArray(languageArrayResId).find { string ->
      string == languageCode
    }

    return if (languageValue != null) {
      Translated.Language.valueOf(languageValue)
    } else {
      DEFAULT_LANGUAGE
    }
  }

  /**
   * Reading responseCode sends the request, with 15-second connect and read timeouts. The method
   * throws IOException when the URL is not https, when the request fails, or when the status is
   * anything but 200, including redirects. On success the caller gets the open connection to read
   * from.
   */
  @Throws(IOException::class)
  fun connectHttps(urlString: String): HttpsURLConnection {
    val connection = URL(urlString).openConnection() as? HttpsURLConnection
      ?: throw IOException("The connection is not HttpsURLConnection.")

    connection.apply {
      connectTimeout = HTTPS_TIMEOUT
      readTimeout = HTTPS_TIMEOUT
      requestMethod = HTTPS_GET
      doInput = true
    }

    // Any failure here is rethrown as an IOException that carries the original message and cause.
    val responseCode = try {
      connection.responseCode
    } catch (e: Exception) {
      throw IOException("Could not get response code.\nMessage: ${e.message}.\nCause: ${e.cause}")
    }

    if (responseCode != HttpURLConnection.HTTP_OK) {
      throw IOException("The response code is not ok (200).\nResponse code: $responseCode.\nResponse message: ${connection.responseMessage}.")
    }

    return connection
  }

  /**
   * The database row is removed first, and the file is deleted only if exactly one row was
   * removed. The result is true only when both steps succeed, and then the download index is reset
   * to 0. If no row matched, it returns false without a toast. If the file deletion fails, it
   * shows a toast and returns false, with the row already gone.
   */
  fun deleteRecording(callback: GuideActivityCallback, recording: Recording): Boolean {
    if (RecordingDbHelper.getInstance(callback.activity).delete(recording.id) == 1) {
      val file = XenoDownloadHelper.getFile(callback.activity.applicationContext, recording)
      if (File(file).delete()) {
        return true.also {
          callback.guidePreferences.usage.setXenoDownloadIndex(0)
        }
      } else {
        callback.displayToast(R.string.detail_xeno_dialog_recording_deleted_failed)
      }
    }

    return false
  }

  /**
   * A null region means no filter for that season. When both regions are set, the entity must list
   * each one.
   */
  fun eligible(entity: Entity, usagePreferences: UsagePreferences): Boolean {
    val breedingRegion = usagePreferences.getDistributionRegion(DistributionType.BREEDING)
    val winteringRegion = usagePreferences.getDistributionRegion(DistributionType.WINTERING)

    return (breedingRegion == null || entity.breeding.contains(breedingRegion)) &&
      (winteringRegion == null || entity.wintering.contains(winteringRegion))
  }

  /**
   * Changes only the first character, using the given locale. An empty string is returned as is.
   */
  fun firstLowerCase(locale: Locale, text: String): String {
    return if (text.isNotEmpty()) {
      "${text[0].lowercase(locale)}${text.substring(1)}"
    } else {
      text
    }
  }

  /**
   * Title-cases the first character only when it is lowercase; any other first character is kept
   * unchanged.
   */
  fun firstUpperCase(locale: Locale, text: String): String {
    return if (text.isNotEmpty()) {
      val char = text[0]
      "${if (char.isLowerCase()) char.titlecase(locale) else char.toString()}${text.substring(1)}"
    } else {
      text
    }
  }

  /**
   * Returns null for null input, and returns the input unchanged if it cannot be parsed. Otherwise
   * it returns the date in the default locale's default date style.
   */
  fun formatXmlDate(xmlDate: String?): String? {
    if (xmlDate == null) {
      return null
    }

    val date = try {
      XML_DATE_FORMAT.parse(xmlDate)
    } catch (e: Exception) {
      Log.w(TAG, "The xmlDate $xmlDate could not be parsed.", e)
      return xmlDate
    }
    if (date != null) {
      DateFormat.getDateInstance().format(date)?.let { formattedXmlDate ->
        return formattedXmlDate
      }
    }

    return xmlDate
  }

  fun fromHtml(htmlString: String): Spanned {
    return HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_MODE_LEGACY)
  }

  fun getCurrentTextLanguage(resources: Resources): Translated.Language {
    return getCurrentLanguage(resources, R.array.usage_lang_text_codes)
  }

  fun getDefaultNameLanguage(resources: Resources): Translated.Language {
    return getCurrentLanguage(resources, R.array.settings_lang_name_codes)
  }

  fun getDefaultWikiLanguage(resources: Resources): Translated.Language {
    return getCurrentLanguage(resources, R.array.settings_lang_wiki_codes)
  }

  /**
   * Uses the Latin name, lowercased, with spaces replaced by underscores. For example, "Parus
   * major" becomes "parus_major".
   */
  fun getFileName(entity: Entity): String {
    return entity.getName(Translated.Language.la).lowercase().replace(" ", FILE_NAME_SEPARATOR)
  }

  /**
   * Formats the ratio as a whole percentage: keyValue 3 with a maximum of 4 gives 0.75, shown as
   * "75%". A maximum within 0.0001 of zero gives "0%" instead of dividing by it.
   */
  fun getKeyPercentageText(entity: Entity, maxKeyValue: Float): String {
    return PERCENTAGE_FORMAT.format(
      if (!equalsSmallDiffAllowed(0f, maxKeyValue)) {
        entity.keyValue / maxKeyValue
      } else {
        0f
      }
    )
  }

  fun getSystemWebError(error: WebResourceError): String {
    return "${error.description} (${error.errorCode})"
  }

  fun getUserWebError(context: Context, error: WebResourceError): String {
    // A failed host lookup is shown to the user as missing internet. Other errors fall back to the
    // system description and code.
    return if (error.errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
      context.getText(R.string.common_missing_internet_message).toString()
    } else {
      getSystemWebError(error)
    }
  }

  /**
   * Returns true only if the active network has the VALIDATED capability. A missing manager, no
   * active network or null capabilities all give false.
   */
  @Suppress("DEPRECATION")
  fun hasInternetConnection(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    return connectivityManager?.let { manager ->
      manager.getNetworkCapabilities(manager.activeNetwork)?.let { capabilities ->
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
      }
    } ?: false
  }

  /**
   * Each step multiplies by 37 and adds the element's hash, with null counting as 0. One argument
   * "a" gives 37*17+97 = 726, and no arguments give 17. Order matters.
   */
  fun hashCode(vararg objects: Any?): Int {
    var result = HASH_CODE_SEED
    for (obj in objects) {
      result = HASH_CODE_FACTOR * result + (obj?.hashCode() ?: 0)
    }
    return result
  }

  /**
   * Only hides the view and never makes it visible again, so a reused view stays hidden unless the
   * caller resets it.
   */
  fun hideIfBlank(textView: TextView) {
    if (textView.text.isNullOrBlank()) {
      textView.visibility = View.GONE
    }
  }

  /**
   * Opens the URI in a Custom Tab, taking its toolbar and navigation bar colors from the app's
   * color resources.
   */
  fun openUrl(context: Context, uri: Uri) {
    val intent = CustomTabsIntent.Builder()
      .setDefaultColorSchemeParams(
        CustomTabColorSchemeParams.Builder()
          .setToolbarColor(ContextCompat.getColor(context, R.color.toolbar_pale_background))
          .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.primary_variant))
          .setNavigationBarColor(ContextCompat.getColor(context, R.color.window_background))
          .setNavigationBarDividerColor(ContextCompat.getColor(context, R.color.primary_variant))
          .build()
      ).build()
    intent.launchUrl(context, uri)
  }

  /**
   * Returns Date(0) for null input, for unparseable input and for a null parse result, so callers
   * cannot tell these cases apart from a real epoch date.
   */
  fun parseXmlDate(xmlDate: String?): Date {
    if (xmlDate == null) {
      return Date(0)
    }

    val date = try {
      XML_DATE_FORMAT.parse(xmlDate)
    } catch (e: Exception) {
      Log.w(TAG, "The xmlDate $xmlDate could not be parsed.", e)
      return Date(0)
    }
    return date ?: Date(0)
  }

  /**
   * Detaches the drawable's callback and recycles its bitmap only when the drawable is a
   * BitmapDrawable. The ImageView still holds the drawable afterwards.
   */
  fun recycleImageView(imageView: ImageView) {
    imageView.drawable?.let { drawable ->
      drawable.callback = null
      (drawable as? BitmapDrawable)?.bitmap?.recycle()
    }
  }

  fun setMenuEnabledState(menuItem: MenuItem?, enabled: Boolean) {
    if (menuItem != null) {
      menuItem.isEnabled = enabled
      val icon = menuItem.icon
      if (icon != null) {
        // mutate() keeps the alpha change from affecting other drawables that share the same
        // constant state.
        icon.mutate().alpha = if (enabled) TEXT_NORMAL_ALPHA else DISABLED_ALPHA
      } else {
        Log.w(TAG, "Cannot set alpha value because the icon is null.")
      }
    } else {
      Log.w(TAG, "Cannot set enabled state because the menu item is null.")
    }
  }

  fun setupTextSwitcher(
    context: Context,
    textSwitcher: TextSwitcher,
    @StyleRes styleRes: Int,
    @IdRes textViewResId: Int
  ) {
    // The factory builds the switcher's child views. Each is styled through the theme wrapper and
    // given the same view id.
    textSwitcher.setFactory {
      MaterialTextView(ContextThemeWrapper(context, styleRes), null, 0).apply {
        id = textViewResId
      }
    }
    // Text changes cross-fade between the two children.
    textSwitcher.inAnimation = AnimationTool.createFadeIn(context)
    textSwitcher.outAnimation = AnimationTool.createFadeOut(context)
  }
}
