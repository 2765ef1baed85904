package com.melritra.guidelib.main.activity

import androidx.annotation.DrawableRes
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.ActivityType

/**
 * These types represent the action around which the FAB is implemented.
 */
enum class MainFabType(
        val activityType: ActivityType,
        @DrawableRes val iconId: Int
) {
    /**
     * Each constant pairs the activity the FAB starts with the icon set on it.
     */
    KEY(ActivityType.KEY_ENTRY, R.drawable.ic_outline_key_white_24dp),
    IMAGE_KEY(ActivityType.IMAGE_KEY_ENTRY, R.drawable.ic_outline_image_white_24dp)
}
