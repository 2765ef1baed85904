package com.melritra.guide.birdlist.test

import android.widget.ViewAnimator
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/**
 * Lets ViewAnimator (TextSwitcher, ImageSwitcher) run its own code, as on a device. Robolectric's
 * ShadowViewAnimator keeps the shown child apart from the field that ViewSwitcher.getNextView reads,
 * so each TextSwitcher.setText after the first writes into the hidden view. Set in
 * robolectric.properties.
 */
@Implements(ViewAnimator::class)
class ViewAnimatorShadow : ShadowViewGroup()
