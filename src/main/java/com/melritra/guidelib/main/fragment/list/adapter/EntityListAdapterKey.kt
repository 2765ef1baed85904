/*
 * Adapter for the key list modes. Each row shows a thumbnail, the main and alternative names, the
 * key match percentage and an optional key type label. The percentage uses
 * mainCallback.state.maxKeyValue, which the fragment sets before creating this adapter, and rows
 * alternate dark and pale by parity. A click opens the detail activity with four of the row's
 * views as shared elements.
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
import com.melritra.guidelib.common.tool.AssetBitmapTask
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.MainListEntityKeyBinding
import com.melritra.guidelib.main.activity.MainActivityCallback
import com.melritra.guidelib.main.model.Entity

class EntityListAdapterKey(
    private val mainCallback: MainActivityCallback,
    private val entities: List<Entity>
) : RecyclerView.Adapter<EntityListAdapterKey.ViewHolder>() {

    override fun getItemCount() = entities.size
    /**
     * Parity view types keep each recycled holder on the same background shade.
     */
    override fun getItemViewType(position: Int) = position % 2

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entity = entities[position]
        holder.bind(entity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = MainListEntityKeyBinding.inflate(LayoutInflater.from(parent.context), parent,
            false)
        binding.root.background = ContextCompat.getDrawable(mainCallback.activity, when (viewType) {
            0 -> R.drawable.clickable_background_tile_dark
            else -> R.drawable.clickable_background_tile_pale
        })
        return ViewHolder(mainCallback, binding)
    }

    class ViewHolder(
        private val mainCallback: MainActivityCallback,
        private val binding: MainListEntityKeyBinding
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        /**
         * Null until the first bind, so a click before binding is ignored.
         */
        private var entity: Entity? = null

        init {
            binding.root.setOnClickListener(this)
        }

        fun bind(entity: Entity) {
            this.entity = entity

            // Loading is started only when the entity has a thumbnail path; otherwise the picture
            // a recycled row still shows is cleared.
            entity.thumbnail?.let {
                AssetBitmapTask(mainCallback.activity.assets, binding.thumbnail, null, true)
                    .execute(it)
            } ?: binding.thumbnail.setImageDrawable(null)

            val mainName = entity.getName(mainCallback.guidePreferences.settings.mainNameLang)
            binding.mainName.text = mainName

            val altName = entity.getName(mainCallback.guidePreferences.settings.altNameLang)
            // The alternative name is blanked when it matches the main name, for example when both
            // settings pick the same language, so the name is not shown twice.
            binding.altName.text = if (altName == mainName) "" else altName

            // Every bind reads the current maxKeyValue, so rows bound after the value changes use
            // the new maximum.
            binding.keyPercentage.text =
                GuideUtils.getKeyPercentageText(entity, mainCallback.state.maxKeyValue)

            val keyType = entity.keyTypeStringRes
            // A value of 0 means there is no label resource. Each branch sets visibility
            // explicitly, because a recycled row may still have the other state.
            if (keyType != 0) {
                binding.keyType.setText(keyType)
                binding.keyType.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so row layout stays the same
                // with or without a label.
                binding.keyType.visibility = View.INVISIBLE
            }
        }

        override fun onClick(view: View?) {
            entity?.let {
                // The names, percentage and key type each get their own transition name, so all
                // four can take part in the scene transition.
                val transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    mainCallback.activity,
                    Pair.create(binding.mainName, "mainName"),
                    Pair.create(binding.altName, "altName"),
                    Pair.create(binding.keyPercentage, "keyPercentage"),
                    Pair.create(binding.keyType, "keyType")
                )
                mainCallback.startDetailActivity(it, transitionOptions)
            }
        }

    }

}
