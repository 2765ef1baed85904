/*
 * Plays a recording in a dialog with a MediaPlayer, shows its progress, and offers download or
 * delete as fragment results. onViewCreated builds the texts and buttons. onStart creates and
 * configures the player, which also starts the ProgressUpdater polling loop. It then sets the data
 * source to either a local file or the remote fileUrl and prepares asynchronously. Playback and
 * the progress bar start in the prepared listener. Every exit path goes through releaseAndDismiss:
 * buttons, onStop, completion, errors and a failed prepare. It sets the shared cancelled flag,
 * which stops both the polling loop and a late prepared callback.
 */
package com.melritra.guidelib.xeno.dialog

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.audiofx.LoudnessEnhancer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.melritra.guidelib.R
import com.melritra.guidelib.common.dialog.DialogTool
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.DialogBinding
import com.melritra.guidelib.databinding.DialogProgressBarBinding
import com.melritra.guidelib.xeno.download.XenoDownloadHelper
import com.melritra.guidelib.xeno.model.Recording
import kotlin.time.DurationUnit

class PlayDialogFragment : XenoDialogFragment() {

    companion object {
        /**
         * The recording is put under this key in the bundle sent with either request key below.
         */
        const val RECORDING_BUNDLE_KEY = "RECORDING_BUNDLE_KEY"
        const val DOWNLOAD_REQUEST_KEY = "DOWNLOAD_REQUEST_KEY"
        const val DELETE_REQUEST_KEY = "DELETE_REQUEST_KEY"

        private const val TAG = "PlayDialogFragment"

        private const val LOUDNESS_GAIN = 1000
        /**
         * Delay in milliseconds between polls, so the progress updates up to 20 times per second.
         */
        private const val UPDATE_PROGRESS_INTERVAL = 50L

        fun newInstance(recording: Recording) = PlayDialogFragment().apply {
            setXenoDialogArguments(this, recording)
        }
    }

    /**
     * Null before onStart and after releaseAndDismiss. Every later use goes through ?. so calls
     * made after release do nothing.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var loudnessEnhancer: LoudnessEnhancer? = null

    /**
     * Only ever set to true in this class. Once set, the polling loop and the prepared listener
     * stop acting.
     */
    private var cancelled = false

    private lateinit var dialogBinding: DialogBinding
    private lateinit var progressBinding: DialogProgressBarBinding

    /**
     * Bound to the main looper, so progress updates run on the UI thread and may touch views.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogBinding.inflate(inflater, container, false)

        binding.content.visibility = View.VISIBLE
        // The progress layout is inflated straight into the dialog's content container, which is
        // made visible first.
        progressBinding = DialogProgressBarBinding.inflate(inflater, binding.content, true)

        dialogBinding = binding

        return dialogBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        DialogTool.init(dialog)

        // activityCallback is set by the base class in onAttach, which runs before this method.
        val binder = DialogTool.Binder(activityCallback.activity, dialogBinding)

        binder.setIcon(R.drawable.ic_outline_play_arrow_white_24dp)
        binder.setTitle(R.string.xeno_play_dialog_title)
        binder.setMessage(
            "${getRecording().title}" +
                    "\n\n" +
                    "${getRecording().message}"
        )

        binder.setPrimaryButton(R.string.dialog_button_cancel) { releaseAndDismiss() }

        // The secondary button depends on the download state. In both cases the player is released
        // before the result is posted, so playback stops whatever the receiver does next.
        if (getRecording().isDownloaded) {
            binder.setSecondaryButton(R.string.dialog_button_delete) {
                releaseAndDismiss()
                setFragmentResult(
                    DELETE_REQUEST_KEY,
                    bundleOf(
                        RECORDING_BUNDLE_KEY to getRecording()
                    )
                )
            }
        } else {
            binder.setSecondaryButton(R.string.dialog_button_download) {
                releaseAndDismiss()
                setFragmentResult(
                    DOWNLOAD_REQUEST_KEY,
                    bundleOf(
                        RECORDING_BUNDLE_KEY to getRecording()
                    )
                )
            }
        }

    }

    override fun onStart() {
        super.onStart()

        setUpMediaPlayer()

        // A downloaded recording plays from the file given by XenoDownloadHelper. Otherwise the
        // recording's fileUrl is streamed.
        val dataSource = if (getRecording().isDownloaded) {
            XenoDownloadHelper.getFile(activityCallback.activity.applicationContext, getRecording())
        } else {
            getRecording().fileUrl ?: ""
        }

        // A failure here only logs and shows a toast. Execution goes on to prepareAsync, and any
        // failure there is handled below.
        try {
            mediaPlayer?.setDataSource(dataSource)
        } catch (e: Exception) {
            Log.e(
                TAG,
                "Data source could not be set on media player.%n%n" +
                        "Data source: $dataSource %n%n" +
                        "Exception: ${e.message}"
            )
            activityCallback.displayToast(R.string.xeno_play_dialog_audio_file_error)
        }

        mediaPlayer?.setOnPreparedListener {
            if (cancelled) {
                // The dialog was dismissed before the player was prepared.
                return@setOnPreparedListener
            }
            it.start()

            // The duration is in milliseconds and is divided by GuideUtils.MS_PER_SECOND; integer
            // division drops the remainder. A value of -1 means the player does not know the
            // duration, so the recording's own length in whole seconds is used instead.
            val duration = it.duration.takeIf { it != -1 }?.div(GuideUtils.MS_PER_SECOND)
                ?: getRecording().length.toInt(DurationUnit.SECONDS)
            DialogTool.initProgress(duration, progressBinding)
        }

        try {
            // Prepares the player for playback, asynchronously. So it's required to set a
            // prepared listener.
            mediaPlayer?.prepareAsync()
        } catch (e: IllegalStateException) {
            // An IllegalStateException here means the player cannot be prepared, so the dialog
            // shows a toast and closes.
            activityCallback.displayToast(R.string.xeno_play_dialog_media_player_illegal_state)
            Log.e(
                TAG,
                "The media player is in an illegal state and will be released. The play dialog is dismissed."
            )
            releaseAndDismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        // Releasing in onStop keeps audio from playing once the dialog is no longer visible. The
        // dialog is also dismissed, so it is not resumed later.
        releaseAndDismiss()
    }

    /**
     * This also sets cancelled to true.
     */
    private fun releaseAndDismiss() {
        // The flag is set first so that a ProgressUpdater tick or prepared callback already queued
        // returns without using the released player. This method can run more than once, for
        // example from a button and then onStop; the null checks make repeat calls harmless.
        // dismissAllowingStateLoss permits dismissal after the state has been saved, which can be
        // the case during onStop.
        cancelled = true
        mediaPlayer?.release()
        mediaPlayer = null
        loudnessEnhancer?.release()
        loudnessEnhancer = null
        dismissAllowingStateLoss()
    }

    private fun setUpMediaPlayer() {
        // A new player is created on each onStart, because releaseAndDismiss always discards the
        // previous one.
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
        }

        val loop = activityCallback.guidePreferences.settings.xenoLoopRecording
        mediaPlayer?.isLooping = loop

        val loudness = activityCallback.guidePreferences.settings.xenoLoudness
        if (loudness) {
            // mediaPlayer was assigned just above, so it is non-null at this point. If the
            // enhancer cannot be created, loudnessEnhancer stays null.
            loudnessEnhancer = applyLoudness(mediaPlayer!!.audioSessionId)
        }

        // A looping player does not complete, so the completion listener is only needed when
        // looping is off.
        if (!loop) {
            mediaPlayer?.setOnCompletionListener {
                releaseAndDismiss()
            }
        }

        // Displays a toast and logs the error. Returning false makes the player call the
        // completion listener, which dismisses the dialog.
        mediaPlayer?.setOnErrorListener { mediaPlayer, what, extra ->
            activityCallback.displayToast(
                getString(
                    R.string.xeno_play_dialog_media_player_error,
                    what,
                    extra
                )
            )
            Log.e(
                TAG,
                "The media player has encountered an error (what: $what, extra: $extra). The play dialog is dismissed."
            )
            // A completion listener is set here as well, because a looping player has none yet.
            mediaPlayer.setOnCompletionListener {
                releaseAndDismiss()
            }
            return@setOnErrorListener false
        }

        mediaPlayer?.setOnMediaTimeDiscontinuityListener { _, mts ->
            Log.w(
                TAG,
                "The media player has encountered a time discontinuity (mts: $mts)."
            )
        }

        // Polling starts before a data source is set. Ticks that run before playback starts skip
        // the update but keep rescheduling.
        ProgressUpdater().run()
    }

    /**
     * Returns the enhancer even when setEnabled reports failure, which is only logged. The result
     * is null only if creating or configuring the enhancer throws a RuntimeException.
     */
    private fun applyLoudness(audioSessionId: Int) = try {
        LoudnessEnhancer(audioSessionId).apply {
            setTargetGain(LOUDNESS_GAIN)

            val status = setEnabled(true)

            // A status of 0 is AudioEffect.SUCCESS.
            if (status == 0) {
                Log.i(TAG, "Loudness enhancer was successfully enabled.")
            } else {
                Log.w(TAG, "Loudness enhancer was not successfully enabled.")
            }
        }
    } catch (e: RuntimeException) {
        Log.w(TAG, "Failed to initialize loudness enhancer.", e)
        null
    }

    /**
     * A self-rescheduling poll on handler that copies the player's position into the progress bar.
     */
    private inner class ProgressUpdater : Runnable {

        override fun run() {
            if (cancelled) {
                return
            }

            // The next tick is scheduled before the play-state check, so the loop continues while
            // the player is preparing or paused. Only the cancelled flag ends it.
            val postDelayResult = handler.postDelayed(this, UPDATE_PROGRESS_INTERVAL)
            if (!postDelayResult) {
                Log.e(TAG, "Could not execute postDelayed.")
            }

            mediaPlayer?.let {
                if (!it.isPlaying) {
                    return
                }
                // Whole seconds, matching the units used by DialogTool.initProgress.
                val currentPosition = it.currentPosition / GuideUtils.MS_PER_SECOND
                val unit = getString(R.string.xeno_play_dialog_progress_entity)
                DialogTool.updateProgress(resources, currentPosition, progressBinding, unit)
            }
        }
    }
}
