package com.melritra.guide.birdlist.test

import android.app.Activity
import android.app.ActivityClient
import android.app.Application
import android.app.IActivityClientController
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.ViewRootImpl
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import com.melritra.guidelib.common.activity.GuideState
import com.melritra.guidelib.common.activity.GuideViewModel
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.xeno.model.RecordingDbHelper
import java.lang.reflect.Proxy
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.util.ReflectionHelpers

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
    private var controller: IActivityClientController? = null

    override fun before() {
        IdlingRegistry.getInstance().register(this)
        // FileProvider caches its roots per process; each Robolectric test has new directories.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // So do the preferences and the recordings database: a new app process opens this test's files (and has a new state).
        ReflectionHelpers.setStaticField(GuidePreferences::class.java, "instance", null)
        ReflectionHelpers.setStaticField(GuideState::class.java, "instance", null)
        ReflectionHelpers.getStaticField<RecordingDbHelper?>(RecordingDbHelper::class.java, "instance")?.close()
        ReflectionHelpers.setStaticField(RecordingDbHelper::class.java, "instance", null)
        // So does the guide's list model.
        ReflectionHelpers.setStaticField(GuideViewModel::class.java, "instance", null)
        controller = ActivityClient.setActivityClientController(navigateUpController())
        stack += Robolectric.buildActivity(first, intent).setup()
        ShadowLooper.idleMainLooper()
        follow()
    }

    override fun after() {
        IdlingRegistry.getInstance().unregister(this)
        stack.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        stack.clear()
        ActivityClient.setActivityClientController(controller)
    }

    /**
     * Robolectric answers Activity.navigateUpTo with false and does nothing. The device finishes the
     * activity and, when the parent is in the task, returns to it as a CLEAR_TOP start does.
     */
    private fun navigateUpController(): IActivityClientController {
        val other = ReflectionHelpers.createDeepProxy(IActivityClientController::class.java)
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IActivityClientController::class.java)) { _, method, args ->
            if (method.name != "navigateUpTo") return@newProxyInstance method.invoke(other, *(args ?: arrayOf()))
            val source = activity
            val up = args[1] as Intent
            val found = stack.dropLast(1).any { it.get().javaClass.name == up.component?.className }
            if (found) source.startActivity(Intent(up).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            source.finish()
            found
        } as IActivityClientController
    }

    override fun getName() = "ActivityHost"

    override fun isIdleNow(): Boolean {
        follow()
        focusTopWindow()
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

    /** Recreates the top activity from its saved state, as turning the screen does. */
    fun recreate() {
        stack.last().recreate()
        ShadowLooper.idleMainLooper()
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

    /**
     * The window manager gives input focus to the top focusable window, e.g. a dialog over its
     * activity, so that Espresso finds the dialog's views. Robolectric leaves it with the activity.
     */
    private fun focusTopWindow() {
        val views = WindowManagerGlobal.getInstance().windowViews
        val top = views.lastOrNull {
            (it.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0
        } ?: return
        if (top.hasWindowFocus()) return
        fun focus(view: android.view.View, hasFocus: Boolean) =
            Shadow.extract<ShadowViewRootImpl>(view.parent as ViewRootImpl).callWindowFocusChanged(hasFocus)
        views.filter { it !== top && it.hasWindowFocus() }.forEach { focus(it, false) }
        focus(top, true)
        ShadowLooper.idleMainLooper()
    }
}
