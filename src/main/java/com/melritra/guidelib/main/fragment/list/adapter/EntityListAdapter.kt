/*
 * Adapter for the plain list mode: it binds each entity into the shared EntityViewHolder with the
 * main and alternative name languages. Those languages are read once, when the adapter is built,
 * so a later settings change shows up only in a new adapter.
 */
package com.melritra.guidelib.main.fragment.list.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melritra.guidelib.R
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.databinding.MainListEntityBinding
import com.melritra.guidelib.main.activity.MainActivityCallback
import com.melritra.guidelib.main.fragment.common.adapter.EntityViewHolder
import com.melritra.guidelib.main.model.Entity

class EntityListAdapter(
    private val mainCallback: MainActivityCallback,
    private val entities: List<Entity>
) : RecyclerView.Adapter<EntityViewHolder>() {

    private val altNameLang: Translated.Language = mainCallback.guidePreferences.settings.altNameLang
    private val mainNameLang: Translated.Language = mainCallback.guidePreferences.settings.mainNameLang

    override fun getItemCount() = entities.size
    /**
     * Row parity is the view type: rows 0, 2, 4 get type 0 and rows 1, 3 get type 1. A recycled
     * holder therefore only ever serves rows of its own shade.
     */
    override fun getItemViewType(position: Int) = position % 2

    override fun onBindViewHolder(holder: EntityViewHolder, position: Int) {
        val entity = entities[position]
        holder.bind(entity, mainNameLang, altNameLang)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntityViewHolder {
        val binding = MainListEntityBinding.inflate(LayoutInflater.from(parent.context), parent,
            false)
        // The background is chosen once, when the holder is created, and not in bind. This works
        // because the view type pins each holder to one shade.
        binding.root.background = ContextCompat.getDrawable(mainCallback.activity, when (viewType) {
            0 -> R.drawable.clickable_background_tile_dark
            else -> R.drawable.clickable_background_tile_pale
        })
        return EntityViewHolder(binding, mainCallback, null)
    }

}
