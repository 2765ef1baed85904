/*
 * Orders Recordings by straight-line distance from a fixed device position, nearest first. It
 * falls back to ComparatorHelper's default order on equal distances, when no position is known, or
 * when the items are not both Recordings. One scratch Location is overwritten on every distance
 * lookup.
 */
package com.melritra.guidelib.xeno.read.comparator

import android.location.Location
import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.xeno.model.Recording

class NearComparator(latitude: Double, longitude: Double) : Comparator<GuideListItem> {

    private val recordingLocation: Location = Location("")
    /**
     * Coordinates of about 0.0, 0.0 count as no position and leave this null, so compare then uses
     * only the default order.
     */
    private var deviceLocation = if (GuideUtils.equalsSmallDiffAllowed(latitude, 0.0) && GuideUtils.equalsSmallDiffAllowed(longitude, 0.0)) null else Location("").apply {
        this.latitude = latitude
        this.longitude = longitude
    }

    override fun compare(recording1: GuideListItem, recording2: GuideListItem): Int =
            if (recording1 is Recording && recording2 is Recording) {
                if (deviceLocation == null) {
                    ComparatorHelper.defaultCompareRecordings(recording1, recording2)
                } else {
                    val distanceFromHere1 = getDistanceFromHere(recording1)
                    val distanceFromHere2 = getDistanceFromHere(recording2)

                    if(distanceFromHere1 == distanceFromHere2) {
                        ComparatorHelper.defaultCompareRecordings(recording1, recording2)
                    } else if (distanceFromHere1 < distanceFromHere2) -1 else 1
                }
            } else {
                ComparatorHelper.defaultCompareListItems(recording1, recording2)
            }

    /**
     * Copies the recording's coordinates into the shared scratch Location, so each call replaces
     * the previous values; Float.MAX_VALUE is returned when there is no device position.
     */
    private fun getDistanceFromHere(recording: Recording): Float {
        recordingLocation.latitude = recording.latitude
        recordingLocation.longitude = recording.longitude
        return deviceLocation?.distanceTo(recordingLocation) ?: Float.MAX_VALUE
    }
}
