/*
 * Turns a DetailMode into the matching fragment, each built through its own newInstance with the
 * same entity and detail.
 */
package com.melritra.guidelib.detail.fragment

import androidx.fragment.app.Fragment
import com.melritra.guidelib.detail.fragment.facts.FactsFragment
import com.melritra.guidelib.detail.fragment.wiki.WikiFragment
import com.melritra.guidelib.detail.fragment.xeno.XenoFragment
import com.melritra.guidelib.detail.model.Detail
import com.melritra.guidelib.main.model.Entity

object DetailFragmentFactory {
    enum class DetailMode {
        FACTS, WIKI, XENO
    }

    fun createFragment(detailMode: DetailMode, entity: Entity, detail: Detail): Fragment {
        // The when is exhaustive over the enum, so a new DetailMode fails to compile until it gets
        // a branch here.
        return when (detailMode)
        {
            DetailMode.FACTS -> FactsFragment.newInstance(entity, detail)
            DetailMode.WIKI  -> WikiFragment.newInstance(entity, detail)
            DetailMode.XENO  -> XenoFragment.newInstance(entity, detail)
        }
    }
}
