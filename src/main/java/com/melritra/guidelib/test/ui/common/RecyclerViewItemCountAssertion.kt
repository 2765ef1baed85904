package com.melritra.guidelib.test.ui.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.espresso.NoMatchingViewException
import androidx.test.espresso.ViewAssertion
import org.hamcrest.CoreMatchers
import org.hamcrest.Matcher
import org.hamcrest.MatcherAssert
import org.junit.Assert

/**
 * Asserts the number of items in a recycler view.
 */
class RecyclerViewItemCountAssertion private constructor(private val matcher : Matcher<Int>)
    : ViewAssertion {
    override fun check(view: View, noViewFoundException: NoMatchingViewException?) {
        // Espresso passes a failed lookup here instead of throwing, so it is rethrown to fail the
        // check.
        if (noViewFoundException != null) {
            throw noViewFoundException
        }
        // The cast throws ClassCastException if the matched view is not a RecyclerView.
        val recyclerView = view as RecyclerView
        val adapter = recyclerView.adapter
        if (adapter == null) {
            Assert.fail("Missing recycler view adapter.")
        } else {
            MatcherAssert.assertThat(adapter.itemCount, matcher)
        }
    }

    companion object {
        /**
         * Creates an assertion for the item count.
         * @param expectedCount The expected item count in the recycler view.
         * @return Handle to the created [RecyclerViewItemCountAssertion].
         */
        fun withItemCount(expectedCount: Int): RecyclerViewItemCountAssertion {
            // This matches the exact count, so withItemCount(0) passes only for an empty adapter.
            return RecyclerViewItemCountAssertion(CoreMatchers.`is`(expectedCount))
        }
    }
}
