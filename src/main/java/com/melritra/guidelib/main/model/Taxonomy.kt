/*
 * Taxonomy adds a parent resource id to a named object. A value of 0 means it has no parent, and
 * both equality and hashing include that parent id.
 */
package com.melritra.guidelib.main.model

import androidx.annotation.IdRes

import com.melritra.guidelib.common.tool.GuideUtils

class Taxonomy : SuperName() {

    @IdRes
    var parentResId = 0

    override fun equals(other: Any?): Boolean {
        if (other !is Taxonomy) {
            return false
        }
        return super.equals(other) &&
                other.parentResId == parentResId
    }

    override fun hashCode(): Int {
        return GuideUtils.hashCode(
            super.hashCode(),
            parentResId
        )
    }

    fun isChild(): Boolean {
        return parentResId != 0
    }
}
