package com.melritra.guidelib.main.fragment.common

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melritra.guidelib.main.activity.MainActivityCallback

/**
 * Base of the main list fragments. The hosting activity must implement MainActivityCallback.
 */
abstract class MainFragment : Fragment() {
    /**
     * Set in onAttach. Reading it before attach throws UninitializedPropertyAccessException.
     */
    protected lateinit var mainCallback: MainActivityCallback
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        require(context is MainActivityCallback) {
            "Context must implement MainActivityCallback."
        }
        mainCallback = context
    }

    /**
     * Hides the fab while the list scrolls down and shows it again when it scrolls up. The layout
     * manager and adapter are left to the caller.
     */
    protected fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    mainCallback.fab.hide()
                } else if (dy < 0) {
                    mainCallback.fab.show()
                }
            }
        })
    }
}
