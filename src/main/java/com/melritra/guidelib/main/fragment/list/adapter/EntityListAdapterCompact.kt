/*
 * Grid adapter for compact mode: each cell shows only the entity's main name, and cells are shaded
 * in a checkerboard. A click opens the detail activity with the name as a shared element.
 * columnCount must equal the grid's span count, or the shading will not line up with the rows.
 */
package com.melritra.guidelib.main.fragment.list.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView

import com.melritra.guidelib.R
import com.melritra.guidelib.databinding.MainListEntityCompactBinding
import com.melritra.guidelib.main.activity.MainActivityCallback
import com.melritra.guidelib.main.model.Entity

class EntityListAdapterCompact(
    private val mainCallback: MainActivityCallback,
    private val entities: List<Entity>,
    private val columnCount: Int
) : RecyclerView.Adapter<EntityListAdapterCompact.ViewHolder>() {

    override fun getItemCount() = entities.size

    override fun getItemViewType(position: Int): Int {
        // With 2 columns, plain parity would give striped columns. Shifting odd rows by one fixes
        // that: positions 0 and 1 get types 0 and 1, while positions 2 and 3 become 1 and 0, a
        // checkerboard.
        var viewType = position % columnCount
        if (position / columnCount % 2 != 0) {
            viewType++
        }
        return viewType % 2
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entity = entities[position]
        holder.bind(entity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = MainListEntityCompactBinding.inflate(LayoutInflater.from(parent.context),
            parent, false)
        // Type 0 is dark and type 1 is pale. The shade is fixed per holder because it depends only
        // on the view type.
        binding.root.background = ContextCompat.getDrawable(mainCallback.activity, when (viewType) {
            0 -> R.drawable.clickable_background_tile_dark
            else -> R.drawable.clickable_background_tile_pale
        })
        return ViewHolder(mainCallback, binding)
    }

    class ViewHolder(
        private val mainCallback: MainActivityCallback,
        private val binding: MainListEntityCompactBinding
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        /**
         * Null until the first bind. A click before then does nothing.
         */
        private var entity: Entity? = null

        init {
            binding.root.setOnClickListener(this)
        }

        fun bind(entity: Entity) {
            this.entity = entity
            // The language is read from the preferences on every bind, not cached.
            binding.mainName.text = entity.getName(mainCallback.guidePreferences.settings.mainNameLang)
        }

        override fun onClick(view: View?) {
            entity?.let {
                // Pairs the name view with the transition name "mainName" for the scene
                // transition.
                val transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    mainCallback.activity,
                    Pair.create(binding.mainName, "mainName")
                )
                mainCallback.startDetailActivity(it, transitionOptions)
            }
        }

    }

}
