/*
 * Holds one entity row of a RecyclerView. bind stores the entity, loads its thumbnail or clears
 * it, and fills in the main and alternative names. A click is passed to the supplied callback as
 * the adapter position. Without a callback, a click opens the entity's detail activity with a
 * shared-element transition of both name views.
 */
package com.melritra.guidelib.main.fragment.common.adapter

import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.tool.AssetBitmapTask
import com.melritra.guidelib.databinding.MainListEntityBinding
import com.melritra.guidelib.main.activity.MainActivityCallback
import com.melritra.guidelib.main.model.Entity

class EntityViewHolder(binding: MainListEntityBinding, mainCallback: MainActivityCallback, onClickCallback: ((Int) -> Unit)?) :
    RecyclerView.ViewHolder(binding.root), View.OnClickListener {

    private val binding: MainListEntityBinding
    private val mainCallback: MainActivityCallback
    private val onClickCallback: ((Int) -> Unit)?
    private var entity: Entity? = null

    init {
        this.binding = binding
        this.mainCallback = mainCallback
        this.onClickCallback = onClickCallback

        // The listener is set once because the holder is reused. Each click reads whatever entity
        // was bound last.
        binding.root.setOnClickListener(this)
    }

    fun bind(entity: Entity, mainNameLang: Translated.Language, altNameLang: Translated.Language) {
        this.entity = entity

        val thumbnail = entity.thumbnail
        if (thumbnail != null) {
            // The thumbnail loads asynchronously. Entities without one start no load and clear
            // the picture a recycled row still shows.
            AssetBitmapTask(mainCallback.activity.assets, binding.thumbnail, null, true).execute(thumbnail)
        } else {
            binding.thumbnail.setImageDrawable(null)
        }

        val mainName = entity.getName(mainNameLang)
        binding.mainName.text = mainName

        val altName = entity.getName(altNameLang)
        // The alternative name is blanked when it equals the main name. For example, if both
        // languages give "Robin", the second line stays empty.
        binding.altName.text = if (altName == mainName) "" else altName
    }

    override fun onClick(view: View?) {
        if (onClickCallback != null) {
            // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed or
            // re-laid out, and it is passed on as is.
            onClickCallback.invoke(bindingAdapterPosition)
        } else {
            // Before the first bind, entity is null and a click does nothing.
            entity?.let {
                // These strings are the shared-element names that the started activity's views
                // must carry for the transition to match them.
                val mainPair: Pair<View, String> = Pair.create(binding.mainName, "mainName")
                val altPair: Pair<View, String> = Pair.create(binding.altName, "altName")
                val transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(mainCallback.activity, mainPair, altPair)
                mainCallback.startDetailActivity(it, transitionOptions)
            }
        }
    }

}
