/*
 * Feeds a spinner from two parallel string-array resources: names supplies the label for each
 * position and codes is parsed as a ListMode to pick the row's icon. getView builds the collapsed
 * header layout and getDropDownView builds the list rows, and both reuse convertView by binding to
 * it instead of inflating. The arrays must have matching lengths and every code must match a
 * ListMode constant name, otherwise ListMode.valueOf throws IllegalArgumentException or the index
 * goes out of bounds.
 */
package com.melritra.guidelib.main.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.databinding.MainSpinnerHeaderBinding
import com.melritra.guidelib.databinding.MainSpinnerItemBinding

class MainSpinnerAdapter(guideActivityCallback: GuideActivityCallback) : BaseAdapter() {

    private val layoutInflater: LayoutInflater =
        guideActivityCallback.activity.layoutInflater
    private val codes: Array<String> =
        guideActivityCallback.activity.resources.getStringArray(R.array.usage_main_spinner_codes)
    private val names: Array<String> =
        guideActivityCallback.activity.resources.getStringArray(R.array.usage_main_spinner_names)

    /**
     * ALPHA_DOWN and SYST_DOWN share the download icon, IMAGE_KEY shows the image icon and KEY the
     * key icon; any other mode hides the icon.
     */
    private fun applyImageView(imageView: ImageView, listMode: ListMode) {
        val visible = when (listMode) {
            ListMode.ALPHA_DOWN, ListMode.SYST_DOWN -> {
                imageView.setImageResource(R.drawable.ic_outline_download_white_18dp)
                true
            }
            ListMode.IMAGE_KEY -> {
                imageView.setImageResource(R.drawable.ic_outline_image_white_18dp)
                true
            }
            ListMode.KEY -> {
                imageView.setImageResource(R.drawable.ic_outline_key_white_18dp)
                true
            }
            else -> false
        }
        // Visibility is set on every call because a recycled row may still show the icon from
        // another mode.
        imageView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The count comes from names alone, so codes must be at least as long.
     */
    override fun getCount(): Int = names.size

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = if (convertView == null) {
            MainSpinnerItemBinding.inflate(layoutInflater, parent, false)
        } else MainSpinnerItemBinding.bind(convertView)

        binding.text.text = getItem(position).toString()
        applyImageView(binding.image, ListMode.valueOf(codes[position]))

        return binding.root
    }

    override fun getItem(position: Int): Any = names[position]

    /**
     * The position doubles as the stable id, so ids follow array order.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = if (convertView == null) {
            MainSpinnerHeaderBinding.inflate(layoutInflater, parent, false)
        } else MainSpinnerHeaderBinding.bind(convertView)

        binding.text.text = getItem(position).toString()
        applyImageView(binding.image, ListMode.valueOf(codes[position]))

        return binding.root
    }
}
