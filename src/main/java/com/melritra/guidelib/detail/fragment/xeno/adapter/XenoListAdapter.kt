/*
 * Shows GuideListItem entries as rows: Recording items get a recording row and GuideListMessage
 * items a message row, with backgrounds alternating dark and pale by position. getItemViewType
 * packs the item kind and the row shade into one ViewType ordinal. onCreateViewHolder turns that
 * ordinal back into a layout and background, and onBindViewHolder fills the holder.
 */
package com.melritra.guidelib.detail.fragment.xeno.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melritra.guidelib.R
import com.melritra.guidelib.common.fragment.GuideListItem
import com.melritra.guidelib.common.fragment.GuideListMessage
import com.melritra.guidelib.common.fragment.MessageViewHolder
import com.melritra.guidelib.databinding.ListMessageBinding
import com.melritra.guidelib.databinding.XenoListItemBinding
import com.melritra.guidelib.detail.fragment.xeno.XenoFragmentCallback
import com.melritra.guidelib.xeno.adapter.RecordingViewHolder
import com.melritra.guidelib.xeno.model.Recording

class XenoListAdapter(
  private val context: Context,
  private val xenoCallback: XenoFragmentCallback
)
  : ListAdapter<GuideListItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

  /**
   * Each constant pairs a background shade with a row kind, and its ordinal is the integer view
   * type given to RecyclerView, so reordering the constants changes those integers.
   */
  private enum class ViewType {
    MESSAGE_DARK,
    MESSAGE_PALE,
    RECORDING_DARK,
    RECORDING_PALE;

    companion object {
      fun get(dark: Boolean, recording: Boolean)
        = if (recording) if (dark) RECORDING_DARK else RECORDING_PALE
          else if (dark) MESSAGE_DARK else MESSAGE_PALE
    }
  }

  override fun getItemViewType(position: Int): Int {
    // Even positions are dark and odd ones pale, so a Recording at position 3 gives
    // RECORDING_PALE. The shade is part of the view type because the background is set only when a
    // holder is created, and holders are reused only within one view type.
    val dark = (position % 2 == 0)
    return ViewType.get(dark, getItem(position) is Recording).ordinal
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = getItem(position)
    when {
      // When the item kind does not match the holder type, the else branch only logs, and the row
      // is left unbound.
      item is GuideListMessage && holder is MessageViewHolder -> holder.bindItem(item)
      item is Recording && holder is RecordingViewHolder -> holder.bindItem(item, true)
      else -> Log.e(TAG, "Unexpected list item: $item\nand view holder: $holder.")
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
    ViewType.MESSAGE_DARK.ordinal, ViewType.MESSAGE_PALE.ordinal -> {
      val binding = ListMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
      // The background is set once per holder rather than on each bind, which works only because
      // the view type carries the shade.
      binding.root.background = ContextCompat.getDrawable(context, if (viewType == ViewType.MESSAGE_DARK.ordinal) R.color.tile_dark_background else R.color.tile_pale_background)
      MessageViewHolder(binding)
    }
    else -> {
      val binding = XenoListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
      binding.root.background = ContextCompat.getDrawable(context, if (ViewType.RECORDING_DARK.ordinal == viewType) R.drawable.clickable_background_tile_dark else R.drawable.clickable_background_tile_pale)
      RecordingViewHolder(context, binding, xenoCallback::showPlayDialogFragment)
    }
  }

  companion object {
    private const val TAG = "XenoListAdapter"

    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GuideListItem>() {
      @SuppressLint("DiffUtilEquals")
      override fun areContentsTheSame(oldListItem: GuideListItem, newListItem: GuideListItem): Boolean {
        return oldListItem == newListItem
      }

      // Two recordings are the same row when their ids match, even if other fields differ, and
      // areContentsTheSame then decides whether to rebind. Any other items are the same row only
      // when they are equal.
      override fun areItemsTheSame(oldListItem: GuideListItem, newListItem: GuideListItem): Boolean {
        return if (oldListItem is Recording && newListItem is Recording) {
          oldListItem.id == newListItem.id
        } else {
          oldListItem == newListItem
        }
      }
    }
  }
}
