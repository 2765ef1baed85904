/*
 * Common contract for list rows: every item reports its type, and its title and message default to
 * an empty string and null.
 */
package com.melritra.guidelib.common.fragment

interface GuideListItem {

    enum class ItemType {
        ENTITY, GROUP, MESSAGE, RECORDING
    }

    val itemType: ItemType

    val title: String
        get() = ""

    val message: String?
        get() = null
}
