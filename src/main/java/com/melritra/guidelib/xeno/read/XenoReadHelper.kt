/*
 * Fetches sound recordings for an entity from the Xeno-canto web API, turns each JSON record into
 * a Recording, then filters and sorts the list. The public getRecordings queries each alternative
 * name, or else the entity name, first with the best-quality URL, and falls back to all qualities
 * when too few results come back. The private overload pages through the results, and the third
 * overload parses each page's array. getRecordingsString supplies the raw text, parseDuration
 * converts lengths, and sortRecordings orders the final list from the guide settings. JSON
 * failures are rethrown as IOException, so callers handle a single exception type.
 */
package com.melritra.guidelib.xeno.read

import android.util.Log
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.xeno.model.Recording
import com.melritra.guidelib.xeno.read.comparator.NearComparator
import com.melritra.guidelib.xeno.read.comparator.NewComparator
import com.melritra.guidelib.xeno.read.comparator.ShortComparator
import com.melritra.guidelib.xeno.read.comparator.SubspeciesComparator
import com.melritra.guidelib.xeno.read.comparator.WordInTypeComparator
import java.io.IOException
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import kotlin.time.Duration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object XenoReadHelper {
    /**
     * Filled with the query name and page number through String.format; any spaces in the result
     * are later replaced by prepareUrlString.
     */
    private const val XENO_CANTO_URL = "https://www.xeno-canto.org/api/2/recordings?query=%s&page=%d"
    /**
     * Same template with an extra quality term after the query; the space before that term also
     * becomes %20.
     */
    private const val XENO_CANTO_BEST_QUALITY_URL = "https://www.xeno-canto.org/api/2/recordings?query=%s q:A&page=%d"
    /**
     * Compared with the combined count across all queried names; for example, 5 best-quality
     * results in total cause a clear and a refetch at every quality.
     */
    private const val MIN_BEST_QUALITY_RECORDINGS = 8
    private const val URL_SPACE = "%20"
    private const val TAG = "XenoReadHelper"

    /**
     * Read from the guide settings in sortRecordings, where each value selects one comparator.
     */
    enum class XenoSortOrder {
        CALL,
        NEAR,
        NEW,
        SHORT,
        SONG,
        SUBSPECIES
    }

    /**
     * Results for all alternative names are pooled into one list, so the threshold applies to
     * their sum, not to each name.
     */
    @Throws(IOException::class)
    fun getRecordings(
        callback: GuideActivityCallback,
        entityName: String,
        xenoAltNames: List<String>,
        xenoExemptSubspecies: List<String>
    ): List<GuideListItem> {
        val recordingItems = LinkedList<GuideListItem>()

        /* Retrieve the list of recordings based on the alternative names first... Only get the best quality recordings */
        if (xenoAltNames.isNotEmpty()) {
            for (xenoAltName in xenoAltNames) {
                getRecordings(recordingItems, xenoAltName, true, entityName)
            }
            /* ... if not enough best quality recordings were found, request all quality recordings */
            if (recordingItems.size < MIN_BEST_QUALITY_RECORDINGS) {
                // Clearing first keeps best-quality items from appearing twice, since the broader
                // query returns them again.
                recordingItems.clear()
                for (xenoAltName in xenoAltNames) {
                    getRecordings(recordingItems, xenoAltName, false, entityName)
                }
            }
        }

        /* If there was no recordings based on the alternative names, retrieve the list of recordings based on the entity
           name instead... Only get the best quality recordings */
        if (recordingItems.isEmpty()) {
            getRecordings(recordingItems, entityName, true, entityName)
            /* ... if not enough best quality recordings were found, request all quality recordings */
            if (recordingItems.size < MIN_BEST_QUALITY_RECORDINGS) {
                recordingItems.clear()
                getRecordings(recordingItems, entityName, false, entityName)
            }
        }

        /* Remove any recordings that the user wants to exempt */
        val exemptedRecordingItems = ArrayList<GuideListItem>()
        for (item in recordingItems) {
            // Items that are not a Recording give a null subspecies, which a list of non-null
            // strings cannot contain, so they are kept.
            val recording = if (item is Recording) item else null
            // Matching is exact equality against the subspecies as stored, with its first letter
            // lowercased and whitespace trimmed, so exempt entries must be in that form.
            if (!xenoExemptSubspecies.contains(recording?.subspecies)) {
                exemptedRecordingItems.add(item)
            }
        }

        /* Sort the recordings according to the sort order specified in the guide settings: CALL, NEAR, NEW, SHORT, SONG, SUBSPECIES */
        sortRecordings(callback, exemptedRecordingItems)

        return exemptedRecordingItems
    }

    @Suppress("DEPRECATION")
    @Throws(IOException::class)
    private fun getRecordings(
        recordingItems: MutableList<GuideListItem>,
        queryName: String,
        onlyBestQuality: Boolean,
        entityName: String
    ) {
        try {
            var recordingsObject = JSONObject(getRecordingsString(
                queryName, onlyBestQuality, 1))
            // Page 1 is fetched first only to learn numPages; if that is 0 or 1, the range
            // 2..pages is empty and no further request is made.
            val pages = recordingsObject.getInt("numPages")
            getRecordings(recordingItems, recordingsObject, entityName)
            for (page in 2..pages) {
                Log.i(TAG, String.format("Getting page %d for %s.", page, queryName))
                recordingsObject = JSONObject(getRecordingsString(
                    queryName, onlyBestQuality, page))
                getRecordings(recordingItems, recordingsObject, entityName)
            }
        } catch (e: JSONException) {
            // A missing key on any page aborts the whole query, and the items already added from
            // earlier pages stay in the list.
            throw IOException("The Xeno-Canto result is missing an expected parameter. Exception message: " + e.message, e)
        }
    }

    @Throws(JSONException::class)
    private fun getRecordings(
        recordingItems: MutableList<GuideListItem>,
        recordingsObject: JSONObject,
        entityName: String
    ) {
        val recordings: JSONArray = recordingsObject.getJSONArray("recordings")
        // Copies the JSONArray into a Kotlin list so the objects can be iterated directly.
        val recordingList = List(recordings.length()) { recordings.getJSONObject(it) }

        for (jsonObject in recordingList) {
            val recording = Recording()
            // Each getString throws JSONException when its key is absent, ending the parse of this
            // page.
            val country = jsonObject.getString("cnt")
            val date = jsonObject.getString("date")
            val fileUrl = jsonObject.getString("file")
            val id = jsonObject.getString("id")
            val length = jsonObject.getString("length")
            val licenseUrl = jsonObject.getString("lic")
            val location = jsonObject.getString("loc")
            val quality = jsonObject.getString("q")
            val recordist = jsonObject.getString("rec")
            val subspecies = jsonObject.getString("ssp")
            val type = jsonObject.getString("type")
            val url = jsonObject.getString("url")
            // The predicate it <= ' ' trims spaces and control characters from both ends, as
            // Java's String.trim does.
            recording.country = GuideUtils.firstUpperCase(Locale.ENGLISH, country).trim { it <= ' ' }
            recording.date = date.trim { it <= ' ' }
            // Rewrites an http scheme to https; a URL that already uses https is unchanged.
            recording.fileUrl = fileUrl.replace("http:", "https:")
            recording.id = id
            recording.length = parseDuration(length)
            recording.licenseUrl = licenseUrl
            recording.location = GuideUtils.firstUpperCase(Locale.ENGLISH, location).trim { it <= ' ' }
            recording.entityName = entityName
            recording.quality = quality.trim { it <= ' ' }
            recording.recordist = recordist.trim { it <= ' ' }
            recording.subspecies = GuideUtils.firstLowerCase(Locale.ENGLISH, subspecies).trim { it <= ' ' }
            recording.type = GuideUtils.firstUpperCase(Locale.ENGLISH, type).trim { it <= ' ' }
            recording.url = url
            // Unlike the other fields, coordinates are optional: a missing or non-numeric lat or
            // lng is only logged, and the Recording's existing values stay.
            try {
                val lat = jsonObject.getDouble("lat")
                val lng = jsonObject.getDouble("lng")
                recording.latitude = lat
                recording.longitude = lng
            }
            catch (e: JSONException) {
                Log.i(TAG, "Latitude or longitude could not be parsed and default values will remain. Exception message: "
                        + e.message)
            }
            // A recording is added only after every required field has parsed, so no half-filled
            // item enters the list.
            recordingItems.add(recording)
        }
    }

    /* Make sure to disconnect */
    @Throws(IOException::class)
    private fun getRecordingsString(queryName: String, onlyBestQuality: Boolean, page: Int): String {
        val recordingsString = StringBuilder()
        // Locale.ENGLISH keeps the page number in ASCII digits whatever the device locale is.
        val url = prepareUrlString(String.format(Locale.ENGLISH, if (onlyBestQuality) XENO_CANTO_BEST_QUALITY_URL else XENO_CANTO_URL,
            queryName, page))
        val urlConnection = GuideUtils.connectHttps(url)

        try {
            // use closes the reader even if readText throws, and the finally block disconnects in
            // both the success and failure cases.
            urlConnection.inputStream.bufferedReader().use { reader ->
                recordingsString.append(reader.readText())
            }
        }
        finally {
            urlConnection.disconnect()
        }

        return recordingsString.toString()
    }

    /**
     * Builds an ISO-8601 duration such as hours "1", minutes "02", seconds "03" giving
     * "PT1H02M03S", or with null hours, "3" and "15" giving "PT3M15S".
     */
    private fun getIsoString(hours: String?, minutes: String, seconds: String): String {
        val isoStringBuilder = StringBuilder()
        isoStringBuilder.append("PT")
        if (hours != null) {
            isoStringBuilder.append(hours).append("H")
        }
        return isoStringBuilder
            .append(minutes)
            .append("M")
            .append(seconds)
            .append("S")
            .toString()
    }

    private fun prepareUrlString(url: String): String {
        /* A space between words needs to be replaced with %20 */
        return url.replace(" ", URL_SPACE)
    }

    /**
     * "3:15" splits into two parts, giving PT3M15S (195 seconds), and "1:02:03" gives PT1H02M03S.
     * A string with no colon, or an empty string, has one part and falls to the else branch.
     * Non-numeric parts make parseIsoString throw IllegalArgumentException. Both cases return
     * Duration.ZERO.
     */
    fun parseDuration(durationString: String): Duration {
        val list = durationString.split(":")

        return try {
            when (list.size) {
                3 -> Duration.parseIsoString(getIsoString(list[0], list[1], list[2]))
                2 -> Duration.parseIsoString(getIsoString(null, list[0], list[1]))
                else -> throw IllegalArgumentException("could not parse duration string: $durationString")
            }
        } catch (e: IllegalArgumentException) {
            Log.i(TAG, "Duration could not be parsed and a default value of zero will be used. Exception message: " + e.message)
            Duration.ZERO
        }
    }

    @Suppress("DEPRECATION")
    fun sortRecordings(callback: GuideActivityCallback, recordings: List<GuideListItem>) {
        // The list is sorted in place, so the caller's reference sees the new order.
        val xenoSortOrder = callback.guidePreferences.settings.xenoSortOrder
        when (xenoSortOrder) {
            XenoSortOrder.CALL -> {
                // CALL and SONG share WordInTypeComparator and differ only in the word passed to
                // it.
                Collections.sort(recordings, WordInTypeComparator("call"))
            }

            XenoSortOrder.NEAR -> {
                // Uses the last latitude and longitude kept in the callback state at the time of
                // sorting.
                Collections.sort(recordings, NearComparator(callback.state.lastLatitude, callback.state.lastLongitude))
            }

            XenoSortOrder.NEW -> {
                Collections.sort(recordings,
                    NewComparator()
                )
            }

            XenoSortOrder.SHORT -> {
                Collections.sort(recordings, ShortComparator())
            }

            XenoSortOrder.SONG -> {
                Collections.sort(recordings, WordInTypeComparator("song"))
            }
            
            XenoSortOrder.SUBSPECIES -> {
                Collections.sort(recordings, SubspeciesComparator())
            }
        }
    }
}
