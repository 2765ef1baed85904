/*
 * Base class for detail page fragments. It carries the entity and detail in the argument bundle
 * and requires the host activity to implement DetailActivityCallback. detailCallback is set in
 * onAttach, so reading it before attach throws UninitializedPropertyAccessException. entity and
 * detail re-read the bundle on each access and throw if their key is absent.
 */
package com.melritra.guidelib.detail.fragment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.melritra.guidelib.common.tool.CompatTool
import com.melritra.guidelib.detail.activity.DetailActivityCallback
import com.melritra.guidelib.detail.model.Detail
import com.melritra.guidelib.main.model.Entity

abstract class AbstractDetailFragment : Fragment() {
    protected lateinit var detailCallback: DetailActivityCallback
        private set

    companion object {
        private const val ENTITY_KEY = "ENTITY_KEY"
        private const val DETAIL_KEY = "DETAIL_KEY"

        /**
         * Arguments survive fragment recreation by the FragmentManager, so both objects go into
         * the bundle instead of into fields.
         */
        fun setDetailFragmentArguments(detailFragment: AbstractDetailFragment, entity: Entity, detail: Detail) {
            val bundle = Bundle()
            bundle.putParcelable(ENTITY_KEY, entity)
            bundle.putParcelable(DETAIL_KEY, detail)

            detailFragment.arguments = bundle
        }
    }

    private fun onAttachToContext(context: Context) {
        if (context is DetailActivityCallback) {
            detailCallback = context
        } else {
            throw IllegalArgumentException("Context must implement DetailActivityCallback.")
        }
    }

    /**
     * Nothing is cached here. Each access unparcels the value again, and a bundle without
     * DETAIL_KEY ends in NullPointerException.
     */
    protected val detail: Detail get() {
        return CompatTool.getParcelable(arguments, DETAIL_KEY, Detail::class.java) ?: throw NullPointerException("Detail must not be null, should be set in setDetailFragmentArguments method.")
    }

    protected val entity: Entity get() {
        return CompatTool.getParcelable(arguments, ENTITY_KEY, Entity::class.java) ?: throw NullPointerException("Entity must not be null, should be set in setDetailFragmentArguments method.")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback check runs after the superclass attach, and it fails fast when the host is
        // the wrong activity.
        onAttachToContext(context)
    }
}
