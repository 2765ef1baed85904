/*
 * Detail-settings screen that opens the detail-settings help from its help menu item; every other
 * menu item, and the help item as well, is still passed to the shared settings activity.
 */
package com.melritra.guide.birdlist.activity

import android.view.MenuItem
import com.melritra.guide.birdlist.R
import com.melritra.guidelib.common.activity.ActivityHelperInterface
import com.melritra.guidelib.common.activity.ActivityType
import com.melritra.guidelib.settings.activity.AbstractSettingsActivity

class SettingsDetailActivity : AbstractSettingsActivity() {

    override val activityHelper: ActivityHelperInterface = ActivityHelper

    /**
     * The base class result is returned even after help is started.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.settings_action_help)
            startActivity(ActivityType.HELP_SETTINGS_DETAIL, null)
        return super.onOptionsItemSelected(item)
    }

}
