/*
 * Binds one Recording to a list row and routes the row's two click targets. bindItem stores the
 * recording in a field and fills the views. A click on the row passes that recording to the
 * onClicked callback. A click on the id text builds a URI from the recording's url and hands it to
 * GuideUtils.openUrl. Both handlers do nothing until a recording has been bound.
 */
package com.melritra.guidelib.xeno.adapter

import android.content.Context
import android.graphics.Paint
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melritra.guidelib.R
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.XenoListItemBinding
import com.melritra.guidelib.xeno.model.Recording

class RecordingViewHolder(context: Context,
                          private val binding: XenoListItemBinding,
                          private val onClicked: (Recording) -> Unit) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

    companion object {
        private const val XENO_CANTO_ID_TEXT = "XC%s"
    }

    /**
     * Null until the first bindItem. The holder is reused across rows, so each bind replaces this
     * value, and the click handlers always act on the row now shown.
     */
    private var recording: Recording? = null

    init {
        binding.root.setOnClickListener(this)
        // OR-ing the flag adds the underline without clearing paint flags already set on the view.
        binding.recordingId.paintFlags = binding.recordingId.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.recordingId.setOnClickListener {
            recording?.let {
                // Only the bare scheme "https:" is put in front of url, with no slashes added, so
                // any slashes must already be part of url.
                val uri = Uri.parse("https:${it.url}")
                GuideUtils.openUrl(context, uri)
            }
        }
    }

    fun bindItem(recording: Recording, downloadedIcon: Boolean) {
        this.recording = recording

        binding.apply {
            title.text = recording.title
            message.text = recording.message

            // The icon shows only when the caller asks for it and the recording is downloaded.
            // Otherwise it is set to GONE, so a reused row never keeps an icon from an earlier
            // bind.
            if (downloadedIcon && recording.isDownloaded) {
                image.setImageResource(R.drawable.ic_outline_download_white_24dp)
                image.visibility = View.VISIBLE
            } else {
                image.visibility = View.GONE
            }

            // An id of 12345 is shown as "XC12345".
            recordingId.text = String.format(XENO_CANTO_ID_TEXT, recording.id)
            // A null subspecies still overwrites the text, so a reused row does not show the
            // previous recording's subspecies.
            subspecies.text = recording.subspecies ?: ""
        }
    }

    override fun onClick(view: View) {
        recording?.let {
            onClicked(it)
        }
    }
}
