/*
 * Shows one group row's main and alternate names and reports taps to the adapter with the row's
 * current adapter position.
 */
package com.melritra.guidelib.main.fragment.group.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melritra.guidelib.databinding.MainListGroupBinding

class GroupViewHolder(private val binding: MainListGroupBinding, private val onGroupClicked: (position: Int) -> Unit)
	: RecyclerView.ViewHolder(binding.root), View.OnClickListener {

	//--------------------------------------------------------------------------------
	// Define the group view holder for this adapter.
	//--------------------------------------------------------------------------------

	fun bind(name: String, altName: String) {
		binding.name.text = name
		// When both languages give the same name, it is shown only once.
		binding.altName.text = if (altName == name) { "" } else { altName }
	}

	//--------------------------------------------------------------------------------
	// Constructor and callback event listener.
	//--------------------------------------------------------------------------------

	init {
		// The holder is its own click listener, set once at creation and kept across rebinds.
		binding.root.setOnClickListener(this)
	}

	override fun onClick(view: View?) {
		// The position is read at click time, so it counts rows inserted or removed above since
		// the last bind.
		onGroupClicked(this.bindingAdapterPosition)
	}
}
