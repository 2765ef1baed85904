/*
 * A list item of type MESSAGE that holds an icon resource, a title and an optional message,
 * compared by value on those three fields.
 */
package com.melritra.guidelib.common.fragment

import androidx.annotation.DrawableRes
import com.melritra.guidelib.common.tool.GuideUtils

class GuideListMessage(
    @DrawableRes val iconResId: Int,
    override val title: String,
    override val message: String?
) : GuideListItem {

    override val itemType: GuideListItem.ItemType
        get() = GuideListItem.ItemType.MESSAGE

    override fun equals(other: Any?): Boolean {
        if (other !is GuideListMessage) {
            return false
        }
        return other.iconResId == iconResId
                && other.title == title
                && other.message == message
    }

    /**
     * Hashes the same three fields that equals compares, so equal messages always give equal hash
     * codes.
     */
    override fun hashCode(): Int {
        return GuideUtils.hashCode(
            iconResId, title, message
        )
    }
}
