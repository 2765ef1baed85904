/*
 * Gives the library's detail screen this app's ActivityHelper, and inherits everything else from
 * the base class.
 */
package com.melritra.guide.birdlist.activity

import com.melritra.guidelib.common.activity.ActivityHelperInterface
import com.melritra.guidelib.detail.activity.AbstractDetailActivity

class DetailActivity : AbstractDetailActivity() {

    override val activityHelper: ActivityHelperInterface = ActivityHelper

}
