/*
 * Gives the library's image key entry screen this app's ActivityHelper, and inherits everything
 * else from the base class.
 */
package com.melritra.guide.birdlist.activity

import com.melritra.guidelib.common.activity.ActivityHelperInterface
import com.melritra.guidelib.imagekey.activity.AbstractImageKeyEntryActivity

class ImageKeyEntryActivity : AbstractImageKeyEntryActivity() {

    override val activityHelper: ActivityHelperInterface = ActivityHelper

}
