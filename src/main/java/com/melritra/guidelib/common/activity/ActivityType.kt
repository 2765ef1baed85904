/*
 * Each constant holds a class-name suffix. AbstractGuideActivity.loadActivity appends it to the
 * running app's package name and loads that class. An app that starts a given constant must
 * therefore provide an activity at that exact path, or the launch throws a RuntimeException.
 */
package com.melritra.guidelib.common.activity

/**
 * Constants for subactivities specific to each mobile application.
 */
enum class ActivityType(val activityName: String) {
    ABOUT(".activity.AboutActivity"),
    DETAIL(".activity.DetailActivity"),
    GALLERY(".activity.GalleryActivity"),
    HELP_DETAIL(".activity.HelpDetailActivity"),
    HELP_IMAGE_KEY_ENTRY(".activity.HelpImageKeyEntryActivity"),
    HELP_KEY_ENTRY(".activity.HelpKeyEntryActivity"),
    HELP_MAIN(".activity.HelpMainActivity"),
    HELP_SETTINGS_DETAIL(".activity.HelpSettingsDetailActivity"),
    HELP_SETTINGS_MAIN(".activity.HelpSettingsMainActivity"),
    IMAGE_KEY_ENTRY(".activity.ImageKeyEntryActivity"),
    KEY_ENTRY(".activity.KeyEntryActivity"),
    MAIN(".activity.MainActivity"),
    SETTINGS_DETAIL(".activity.SettingsDetailActivity"),
    SETTINGS_MAIN(".activity.SettingsMainActivity");
}
