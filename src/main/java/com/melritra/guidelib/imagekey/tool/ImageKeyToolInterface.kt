package com.melritra.guidelib.imagekey.tool

import android.content.Context
import android.graphics.Bitmap
import com.melritra.guidelib.main.model.Entity

/**
 * The interface for tools used alongside the image key functionality.
 */
interface ImageKeyToolInterface {

    /**
     * Sets the key values for the current entity list.
     */
    fun setKeyValues(context: Context, bitmap: Bitmap, entityKeyList: List<Entity>)

}
