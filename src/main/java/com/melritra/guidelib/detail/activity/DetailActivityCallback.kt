package com.melritra.guidelib.detail.activity

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.main.model.Taxonomy

/**
 * Callback interface for interactions between the detail activity and other components, like
 * fragments and adapter classes.
 */
interface DetailActivityCallback : GuideActivityCallback {

    /**
     * Gets the taxonomy having the resource ID.
     *
     * @param taxonomyResId  The resource ID.
     * @return The taxonomy having the resource ID (might be null).
     */
    fun getTaxonomy(@IdRes taxonomyResId: Int): Taxonomy?

    /**
     * Starts gallery activity.
     *
     * @param clickedImage Thumbnail clicked.
     */
    fun startGalleryActivity(clickedImage: Image)

    /**
     * Updates the entity index to the specified index.
     *
     * @param index Index of the active entity.
     */
    fun updateEntityIndex(index: Int)

    /**
     * Updates the tab icon ID.
     *
     * @param selectedTabIconId    ID of the icon for the selected tab (set to 0 to hide the icon).
     */
    fun updateTabIcons(@DrawableRes selectedTabIconId: Int)

}
