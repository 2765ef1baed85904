/*
 * Lets the user choose a key image from the camera or the gallery, rotate it, crop it and confirm
 * it. A camera photo is written straight to the full-size file's URI. A gallery URI is decoded and
 * saved to that same file by ImageHelper, which then calls resetAndDisplay. The rotation is kept
 * in the usage preferences and applied again each time the image finishes loading. onPause saves
 * the cropped image. onCreate must set binding and imageHelper before the setup methods run,
 * because both are lateinit.
 */
package com.melritra.guidelib.imagekey.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.GetContent
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.Companion.isPhotoPickerAvailable
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.app.NavUtils
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.AbstractGuideActivity
import com.melritra.guidelib.common.activity.ActivityType
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.tool.AnimationTool
import com.melritra.guidelib.databinding.ImageKeyEntryBinding

abstract class AbstractImageKeyEntryActivity : AbstractGuideActivity() {

    companion object {
        private const val TAG = "AbstractImageKeyEntryActivity"
    }

    private lateinit var binding: ImageKeyEntryBinding
    private lateinit var imageHelper: ImageHelper

    /**
     * The function that's called to handle the result of launching another
     * activity. If the result code is OK, reset the rotation preference and
     * display the image.
     */
    private val activityLauncher = registerForActivityResult(
        StartActivityForResult()
    ) {
        // The camera writes straight to the full-size URI, so the returned intent data is not
        // read; only the result code matters.
        if (it.resultCode == RESULT_OK) {
            resetAndDisplay()
        }
    }

    /**
     * The Android Photo Picker launcher.
     */
    private val photoPickerLauncher = registerForActivityResult(
        PickVisualMedia()
    ) {
        // The picker gives a null URI when the user cancels, and handleUri ignores it.
        handleUri(it)
    }

    /**
     * The launcher to use when the device doesn't have The Android Photo Picker.
     */
    private val contentLauncher = registerForActivityResult(
        GetContent()
    ) {
        handleUri(it)
    }

    private fun displayAndLogError(displayText: String, logText: String) {
        Toast.makeText(this, displayText, Toast.LENGTH_LONG).show()
        Log.e(TAG, logText)
    }

    private fun displayImage() {
        binding.image.setImageUriAsync(imageHelper.getFullSizeUri())
    }

    private fun handleUri(uri: Uri?) {
        // Decoding and saving run in ImageHelper, which calls resetAndDisplay only after a bitmap
        // was decoded and handed to the save task.
        uri?.let {
            imageHelper.saveFullSize(
                this,
                contentResolver,
                it,
                this::resetAndDisplay
            )
        }
    }

    private fun onCameraClick() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The capture app writes the photo to the file behind this URI instead of returning a
        // bitmap.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageHelper.getFullSizeUri())
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The exception is thrown when no installed app handles image capture; it is shown to the
        // user and logged, and the screen stays as it was.
        try {
            activityLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            val displayText = getString(
                R.string.image_key_entry_camera_launch_error
            ).format(e.localizedMessage)
            val logText = e.stackTraceToString()
            displayAndLogError(displayText, logText)
        }
    }

    private fun onCheckClick() {
        // Notifies the key entry change, saves IMAGE_KEY as the list mode and notifies that
        // change, clears the selected entity, then returns to the parent screen.
        model.notifyKeyEntryChanged()
        guidePreferences.usage.setListMode(ListMode.IMAGE_KEY)
        model.notifyListModeChanged(ListMode.IMAGE_KEY)
        state.entity = null
        NavUtils.navigateUpFromSameTask(this)
    }

    private fun onGalleryClick() {
        try {
            if (isPhotoPickerAvailable(this)) {
                photoPickerLauncher.launch(PickVisualMediaRequest(ImageOnly))
            } else {
                contentLauncher.launch("image/*")
            }
        } catch (e: ActivityNotFoundException) {
            val displayText = getString(
                R.string.image_key_entry_gallery_launch_error
            ).format(e.localizedMessage)
            val logText = e.stackTraceToString()
            displayAndLogError(displayText, logText)
        }
    }

    private fun onRotateClick() {
        // The rotation and the fade-in run only when the fade-out ends, so the turn stays hidden
        // from the user.
        binding.image.startAnimation(
            AnimationTool.createFastFadeOut(this) {
                binding.image.rotateImage(90)
                binding.image.startAnimation(AnimationTool.createFastFadeIn(this))
                guidePreferences.usage.apply {
                    // The stored value adds up and is never wrapped: four taps store 360, and
                    // setupImageView then calls rotateImage(360).
                    setImageKeyRotation(imageKeyRotation + 90)
                }
            }
        )
    }

    private fun resetAndDisplay() {
        // A new image must start unrotated; without this reset, the load listener would turn it by
        // the old image's angle, for example 270 after three taps.
        guidePreferences.usage.setImageKeyRotation(0)
        displayImage()
    }

    private fun setupBottomToolbar() {
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            binding.camera.setOnClickListener { onCameraClick() }
        } else {
            // Without a camera, the button is dimmed to alpha 128 of 255 and disabled, so it
            // receives no click listener.
            binding.camera.imageAlpha = 128
            binding.camera.isEnabled = false
        }
        binding.gallery.setOnClickListener { onGalleryClick() }
        binding.rotate.setOnClickListener { onRotateClick() }
        binding.check.setOnClickListener { onCheckClick() }
    }

    private fun setupImageView() {
        // The listener is registered before displayImage, so the first load also gets the saved
        // rotation.
        binding.image.setOnSetImageUriCompleteListener { view, _, _ ->
            val rotation = guidePreferences.usage.imageKeyRotation
            if (rotation != 0) {
                view.rotateImage(rotation)
            }
        }
        displayImage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageKeyEntryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        imageHelper = ImageHelper(applicationContext)
        binding.toolbar.setTitle(R.string.image_key_entry_title)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupBottomToolbar()
        setupImageView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.image_key_entry_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.image_key_entry_action_help) {
            // The help screen is opened, and the item is still passed to super so that the up
            // button keeps working.
            startActivity(ActivityType.HELP_IMAGE_KEY_ENTRY, null)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // The crop is saved on every pause, including when the check button navigates up, so the
        // stored crop always follows the current view; a null crop saves nothing.
        val width = resources.getInteger(R.integer.image_key_cropped_width)
        val height = resources.getInteger(R.integer.image_key_cropped_height)
        val bitmap = binding.image.getCroppedImage(width, height)
        if (bitmap != null) imageHelper.saveCropped(this, bitmap)
    }
}
