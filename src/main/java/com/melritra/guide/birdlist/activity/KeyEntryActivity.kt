package com.melritra.guide.birdlist.activity

import com.melritra.guidelib.common.activity.ActivityHelperInterface
import com.melritra.guidelib.key.activity.AbstractKeyEntryActivity

/**
 * Shared-library key entry screen, bound to this app's ActivityHelper.
 */
class KeyEntryActivity : AbstractKeyEntryActivity() {

    override val activityHelper: ActivityHelperInterface = ActivityHelper

}
