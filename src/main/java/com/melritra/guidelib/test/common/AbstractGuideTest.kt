/*
 * Gives guide tests the target app's context and resources, plus a test helper that the subclass
 * builds through createTestHelper.
 */
package com.melritra.guidelib.test.common

import android.content.Context
import android.content.res.Resources

import androidx.test.platform.app.InstrumentationRegistry

abstract class AbstractGuideTest {

    /**
     * The lazy delegate calls createTestHelper only on the first read of testHelper, and every
     * later read returns that same instance.
     */
    private val testHelperDelegate = lazy { createTestHelper() }

    protected abstract fun createTestHelper(): TestHelperInterface

    protected val targetContext: Context get() {
        return InstrumentationRegistry.getInstrumentation().targetContext
    }

    protected val resources: Resources get() {
        return targetContext.resources
    }

    protected val testHelper: TestHelperInterface get() {
        return testHelperDelegate.value
    }
}
