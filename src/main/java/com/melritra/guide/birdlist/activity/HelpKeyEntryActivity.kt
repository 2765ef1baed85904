/*
 * Binds the shared help screen to this app by reporting the key entry help type and giving the
 * library this app's ActivityHelper.
 */
package com.melritra.guide.birdlist.activity

import com.melritra.guidelib.common.activity.ActivityHelperInterface
import com.melritra.guidelib.common.activity.ActivityType
import com.melritra.guidelib.help.activity.AbstractHelpActivity

class HelpKeyEntryActivity : AbstractHelpActivity() {

    override fun getActivityType(): ActivityType {
        return ActivityType.HELP_KEY_ENTRY
    }

    override val activityHelper: ActivityHelperInterface = ActivityHelper

}
