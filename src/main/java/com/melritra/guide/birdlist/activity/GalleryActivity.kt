/*
 * Gives the library's gallery screen this app's ActivityHelper, and inherits everything else from
 * the base class.
 */
package com.melritra.guide.birdlist.activity

import com.melritra.guidelib.common.activity.ActivityHelperInterface
import com.melritra.guidelib.gallery.activity.AbstractGalleryActivity

class GalleryActivity : AbstractGalleryActivity() {

    override val activityHelper: ActivityHelperInterface = ActivityHelper

}
