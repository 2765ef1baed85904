package com.melritra.guide.birdlist.test

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Does the device's part that Robolectric leaves out: opens the first activity, starts the
 * activities of this app that the app starts, and returns to the one below when one finishes.
 * It runs whenever Espresso waits for the app to be idle. Intents for other apps are kept in
 * [foreignIntents] for the tests.
 */
class ActivityHost(private val first: Class<out Activity>, private val intent: Intent? = null) :
    ExternalResource(), IdlingResource {

    private val stack = ArrayList<ActivityController<out Activity>>()
    val foreignIntents = ArrayList<Intent>()
    val activity: Activity get() = stack.last().get()

    override fun before() {
        IdlingRegistry.getInstance().register(this)
        stack += Robolectric.buildActivity(first, intent).setup()
        ShadowLooper.idleMainLooper()
        follow()
    }

    override fun after() {
        IdlingRegistry.getInstance().unregister(this)
        stack.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        stack.clear()
    }

    override fun getName() = "ActivityHost"

    override fun isIdleNow(): Boolean {
        follow()
        return true
    }

    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}

    /** Starts and finishes activities until none is pending. */
    fun follow() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        while (true) {
            val next = shadowOf(application).nextStartedActivity
            if (next != null) start(next)
            else if (stack.size > 1 && stack.last().get().isFinishing) finishTop()
            else return
        }
    }

    private fun start(next: Intent) {
        val component = next.component
        if (component == null || component.packageName != activity.packageName) {
            foreignIntents += next
            return
        }
        val cls = Class.forName(component.className).asSubclass(Activity::class.java)
        val existing = stack.indexOfLast { it.get().javaClass == cls }
        if (next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && existing >= 0) {
            while (stack.size > existing + 1) stack.removeAt(stack.size - 1).pause().stop().destroy()
            val target = stack.last()
            val info = activity.packageManager.getActivityInfo(component, 0)
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || next.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) {
                target.newIntent(next)
                if (target.get().isFinishing) return
                target.restart().resume()
                return
            }
            stack.removeAt(stack.size - 1).pause().stop().destroy()
        }
        val below = stack.lastOrNull()
        below?.pause()
        stack += Robolectric.buildActivity(cls, next).setup()
        below?.stop()
        ShadowLooper.idleMainLooper()
    }

    private fun finishTop() {
        stack.removeAt(stack.size - 1).pause().stop().destroy()
        stack.last().restart().resume()
        ShadowLooper.idleMainLooper()
    }
}
