/*
 * List display modes that GuideViewModel compares when deciding to drop cached lists.
 */
package com.melritra.guidelib.common.activity

enum class ListMode {
    ALPHA,
    ALPHA_COMPACT,
    ALPHA_DOWN,
    IMAGE_KEY,
    KEY,
    SYST,
    SYST_COMPACT,
    SYST_DOWN,
    SYST_GROUP
}
