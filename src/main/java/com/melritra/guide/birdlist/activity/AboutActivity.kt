/*
 * Plugs this app's launcher icon and its ActivityHelper into the library's about screen base
 * class.
 */
package com.melritra.guide.birdlist.activity

import com.melritra.guide.birdlist.R
import com.melritra.guidelib.about.activity.AbstractAboutActivity
import com.melritra.guidelib.common.activity.ActivityHelperInterface

class AboutActivity : AbstractAboutActivity() {

    override fun getLauncherImageResId(): Int {
        return R.mipmap.ic_launcher
    }

    override val activityHelper: ActivityHelperInterface = ActivityHelper

}
