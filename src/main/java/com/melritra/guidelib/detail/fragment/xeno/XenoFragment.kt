/*
 * Shows the recordings list for one entity on a detail page. onViewCreated gathers the Latin name,
 * its alternative names and their exempt subspecies from detailCallback, builds the view model,
 * then loads the list on a worker thread and posts every view change through handler to the main
 * thread. The list adapter gets this fragment as its XenoFragmentCallback, so
 * showPlayDialogFragment opens a play dialog whose results lead to delete or download. Both paths
 * end in notifyDownloadedRecordingsUpdated, which rebuilds the list from the view model. binding
 * is lateinit, so onCreateView must run before any other method touches views.
 */
package com.melritra.guidelib.detail.fragment.xeno

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.melritra.guidelib.R
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.tool.CompatTool
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.DetailXenoBinding
import com.melritra.guidelib.detail.activity.DetailViewPagerAdapter
import com.melritra.guidelib.detail.fragment.AbstractDetailFragment
import com.melritra.guidelib.detail.fragment.xeno.adapter.XenoListAdapter
import com.melritra.guidelib.detail.fragment.xeno.dialog.XenoCacheDownloadDialogFragment
import com.melritra.guidelib.detail.fragment.xeno.viewmodel.XenoViewModel
import com.melritra.guidelib.detail.model.Detail
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.xeno.dialog.PlayDialogFragment
import com.melritra.guidelib.xeno.model.Recording

class XenoFragment : AbstractDetailFragment(), DetailViewPagerAdapter.ScrollToTopInterface, XenoFragmentCallback {

    private lateinit var binding: DetailXenoBinding
    private lateinit var viewModel: XenoViewModel
    private lateinit var listAdapter: XenoListAdapter
    /**
     * Bound to the main looper because the loading thread started in onViewCreated must not touch
     * views directly; posts run in the order they were queued.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DetailXenoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context: Context = detailCallback.activity
        val entityName = entity.getName(Translated.Language.la)
        val altNames: List<String> = detailCallback.getXenoAltNames(entityName)
        val exemptSubspecies: List<String> = detailCallback.getXenoExemptSubspecies(entityName)
        // Exempt subspecies are collected for the Latin name and for each alternative name,
        // without removing duplicates. For example, one own entry plus one entry for each of two
        // alternative names gives three entries.
        var exemptSubspeciesForAltNames = listOf<String>()
        for (altName in altNames) {
            exemptSubspeciesForAltNames =
                exemptSubspeciesForAltNames + detailCallback.getXenoExemptSubspecies(altName)
        }
        val allExemptSubspecies: List<String> = exemptSubspecies + exemptSubspeciesForAltNames
        listAdapter = XenoListAdapter(context, this)
        viewModel = XenoViewModel(detailCallback, entityName, altNames, allExemptSubspecies)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = listAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // The recycler view is hidden while loading. The list is submitted on the main thread, and
        // the progress bar is tinted and hidden only after the adapter has applied the list. The
        // finally block queues the recycler view to show again even if getListItems throws; the
        // exception still ends the thread.
        Thread {
            try {
                handler.post { binding.recyclerView.visibility = View.GONE }
                val listItems = viewModel.getListItems()
                handler.post {
                    listAdapter.submitList(listItems) {
                        handler.post {
                            binding.progressBar.indeterminateDrawable.colorFilter =
                                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.window_background
                                    ), BlendModeCompat.MODULATE
                                )
                            binding.progressBar.visibility = View.GONE
                        }
                    }
                }
            } finally {
                handler.post { binding.recyclerView.visibility = View.VISIBLE }
            }
        }.start()
    }

    override fun scrollToTop() {
        binding.recyclerView.scrollToPosition(0)
    }

    override fun showPlayDialogFragment(recording: Recording) {
        val playDialogFragment: DialogFragment = PlayDialogFragment.newInstance(recording)
        playDialogFragment.show(detailCallback.activity.supportFragmentManager, null)
        // A result with no recording in the bundle is ignored. The same applies to the download
        // result below.
        playDialogFragment.setFragmentResultListener(
            PlayDialogFragment.DELETE_REQUEST_KEY
        ) { _: String, bundle: Bundle ->
            val deletedRecording = CompatTool.getParcelable(
                bundle,
                PlayDialogFragment.RECORDING_BUNDLE_KEY,
                Recording::class.java
            )
            if (null != deletedRecording) {
                delete(deletedRecording)
            }
        }
        playDialogFragment.setFragmentResultListener(
            PlayDialogFragment.DOWNLOAD_REQUEST_KEY
        ) { _: String, bundle: Bundle ->
            val downloadedRecording = CompatTool.getParcelable(
                bundle,
                PlayDialogFragment.RECORDING_BUNDLE_KEY,
                Recording::class.java
            )
            if (null != downloadedRecording) {
                download(downloadedRecording)
            }
        }
    }

    /**
     * Deletion is deferred until the snackbar closes, so the user can still cancel it. Pressing
     * the action cancels the deletion. Any other dismissal, such as a timeout or a swipe, deletes
     * the recording. The list refreshes only when deleteRecording reports success.
     */
    fun delete(recording: Recording) {
        val snackbar: Snackbar = Snackbar.make(
            binding.root,
            R.string.detail_xeno_dialog_recording_will_be_deleted,
            Snackbar.LENGTH_LONG
        )
        // The empty body is enough: pressing the action dismisses the snackbar with
        // DISMISS_EVENT_ACTION, which onDismissed checks to skip the deletion.
        snackbar.setAction(R.string.dialog_button_cancel) { }
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(dismissedBar: Snackbar, event: Int) {
                super.onDismissed(dismissedBar, event)
                if (DISMISS_EVENT_ACTION != event) {
                    val isDeleted: Boolean = GuideUtils.deleteRecording(detailCallback, recording)
                    if (isDeleted) {
                        notifyDownloadedRecordingsUpdated()
                    }
                }
            }
        })
        snackbar.setAnchorView(R.id.pager_strip)
        snackbar.show()
    }

    fun download(recording: Recording) {
        val xenoCacheDownloadDialogFragment: XenoCacheDownloadDialogFragment =
            XenoCacheDownloadDialogFragment
                .newInstance(recording)
        xenoCacheDownloadDialogFragment.show(detailCallback.activity.supportFragmentManager, null)
        // Only the success result refreshes the list; any other outcome of the dialog leaves it
        // unchanged.
        xenoCacheDownloadDialogFragment.setFragmentResultListener(
            XenoCacheDownloadDialogFragment.SUCCESS_REQUEST_KEY
        ) { _: String, _: Bundle ->
            notifyDownloadedRecordingsUpdated()
        }
    }

    override fun notifyDownloadedRecordingsUpdated() {
        // Unlike the first load, this calls getListItems on the calling thread. From the dialog
        // and snackbar callbacks above, that is the main thread.
        listAdapter.submitList(viewModel.getListItems())
    }

    companion object {
        /**
         * The entity and detail are stored as fragment arguments, so the entity read in
         * onViewCreated comes from here.
         */
        fun newInstance(entity: Entity, detail: Detail): XenoFragment {
            val fragment = XenoFragment()
            setDetailFragmentArguments(fragment, entity, detail)
            return fragment
        }
    }
}
