/*
 * Builds fade-in and fade-out view animations from the library's anim resources, setting their
 * duration to one of two fixed lengths and attaching an optional callback that runs when the
 * animation ends. Every public factory delegates to the private create, so resource loading,
 * duration and listener setup happen in one place.
 */
package com.melritra.guidelib.common.tool

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes
import com.melritra.guidelib.R

object AnimationTool {

    /**
     * Normal fade length in milliseconds, used by createFadeIn and createFadeOut; it is public, so
     * code outside this object can read it.
     */
    const val DURATION = 400L

    /**
     * Half of DURATION, used only by the two fast variants.
     */
    private const val FAST_DURATION = 200L

    // region Create

    private fun create(context: Context, @AnimRes id: Int, duration: Long, onEnd: () -> Unit): Animation {
        val animation = AnimationUtils.loadAnimation(context, id)
        // Replaces whatever duration the resource declares, so these constants, not the XML,
        // decide the timing.
        animation.duration = duration
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) { }
            override fun onAnimationStart(animation: Animation?) { }
            // Only the end event is forwarded; with the default empty onEnd this does nothing.
            override fun onAnimationEnd(animation: Animation?) = onEnd()
        })
        return animation
    }

    fun createFadeIn(context: Context, onEnd: () -> Unit = { }): Animation {
        return create(
            context = context,
            id = R.anim.fade_in,
            duration = DURATION,
            onEnd = onEnd
        )
    }

    fun createFadeOut(context: Context, onEnd: () -> Unit = { }): Animation {
        return create(
            context = context,
            id = R.anim.fade_out,
            duration = DURATION,
            onEnd = onEnd
        )
    }

    fun createFastFadeIn(context: Context, onEnd: () -> Unit = { }): Animation {
        return create(
            context = context,
            id = R.anim.fade_in,
            duration = FAST_DURATION,
            onEnd = onEnd
        )
    }

    fun createFastFadeOut(context: Context, onEnd: () -> Unit = { }): Animation {
        return create(
            context = context,
            id = R.anim.fade_out,
            duration = FAST_DURATION,
            onEnd = onEnd
        )
    }

    // endregion
}
