/*
 * Holds the views of one message row, and bindItem copies a GuideListMessage's title, message text
 * and icon into them.
 */
package com.melritra.guidelib.common.fragment

import androidx.recyclerview.widget.RecyclerView
import com.melritra.guidelib.databinding.ListMessageBinding

class MessageViewHolder(private val binding: ListMessageBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bindItem(message: GuideListMessage) {
        binding.title.text = message.title
        binding.message.text = message.message
        binding.image.setImageResource(message.iconResId)
    }
}
