/*
 * Base activity for the guide screens. It implements GuideActivityCallback, so fragments reach
 * preferences, the view model, shared state, name lookups, toasts and the location permission
 * request through one object. onCreate restores GuideState from the saved bundle and
 * onSaveInstanceState writes it back. onResume refreshes the last known coarse location into that
 * state, but only when the sort order is NEAR and permission is held. startActivity loads the
 * target class by name from an ActivityType, so each app needs those classes under its own
 * package.
 */
package com.melritra.guidelib.common.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.transition.Fade
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar
import com.melritra.guidelib.R
import com.melritra.guidelib.common.preferences.GuidePreferences
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.xeno.read.XenoReadHelper

/**
 * activityHelper from GuideActivityCallback is not implemented here, so each concrete subclass
 * must supply it; both Xeno lookups below forward to it.
 */
abstract class AbstractGuideActivity : AppCompatActivity(), GuideActivityCallback {
    /**
     * The one toast this activity shows; it is null when none is showing.
     */
    private var toast: Toast? = null
    /**
     * Created in onCreate and used by updateLastLocation from onResume, which always runs after
     * onCreate.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    override val activity: FragmentActivity get() = this

    /**
     * Each access calls getInstance with the application context instead of caching a field here.
     */
    override val guidePreferences: GuidePreferences
        get() = GuidePreferences.getInstance(
            applicationContext
        )

    override val model: GuideViewModel get() = GuideViewModel.getInstance(this)
    override val state: GuideState get() = GuideState.getInstance()

    override fun getXenoAltNames(entityName: String): List<String> {
        return activityHelper.getXenoAltNames(entityName)
    }

    override fun getXenoExemptSubspecies(entityName: String): List<String> {
        return activityHelper.getXenoExemptSubspecies(entityName)
    }

    /**
     * startActivity checks this first and starts nothing when it is false.
     */
    protected open val isEnabled: Boolean
        /**
         * Checks whether this activity is enabled. If not, the subclass should override this method and return false.
         *
         * @return Whether this activity is enabled or not.
         */
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The state is restored before any lifecycle step reads it, for example onResume storing
        // coordinates.
        GuideState.createFromBundle(savedInstanceState)
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        val animation = Fade()
        window.enterTransition = animation
        window.exitTransition = animation
    }


    override fun onPause() {
        super.onPause()

        if (toast != null) {
            toast?.cancel()
            toast = null
        }
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // An empty grantResults, which is what a cancelled request gives, counts as a denial;
            // the flag stops requestLocationPermission from asking again.
            LOCATION_PERMISSION_REQUEST_CODE -> if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                displayToast(R.string.location_permission_denied)
                state.isLocationPermissionRequested = true
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Only the NEAR sort order uses coordinates, so other orders skip the location lookup.
        if (guidePreferences.settings.xenoSortOrder == XenoReadHelper.XenoSortOrder.NEAR) {
            updateLastLocation()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // GuideState is written into the bundle before the superclass saves its own state.
        GuideState.saveToBundle(outState)
        super.onSaveInstanceState(outState)
    }


    override fun displayToast(text: String) {
        // Cancelling the previous toast first keeps long toasts from queueing one after another.
        if (toast != null) toast!!.cancel()
        this.toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
        toast!!.show()
    }

    override fun displayToast(@StringRes resId: Int) {
        displayToast(getString(resId))
    }

    /**
     * The dialog is shown only if no denial has been recorded and coarse permission is not already
     * granted; the answer arrives in onRequestPermissionsResult.
     */
    override fun requestLocationPermission() {
        if (!state.isLocationPermissionRequested && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }


    /**
     * With a null anchor the snackbar appears at its default position.
     */
    protected fun showSnackbar(root: View, anchor: View?, text: String) {
        val snackbar = Snackbar.make(root, text, GuideUtils.SNACKBAR_DURATION)
        if (anchor != null) snackbar.setAnchorView(anchor)
        snackbar.show()
    }

    private fun loadActivity(activityType: ActivityType): Class<*> {
        try {
            // For ABOUT, the loaded name is packageName followed by ".activity.AboutActivity". A
            // missing class becomes a RuntimeException that names the suffix.
            return classLoader.loadClass(packageName + activityType.activityName)
        } catch (e: ClassNotFoundException) {
            throw RuntimeException("This activity could not be loaded: " + activityType.activityName + ".", e)
        }
    }


    protected fun getAppLabel(): String {
        return applicationInfo.loadLabel(packageManager).toString()
    }

    private fun updateLastLocation() {
        // Without permission it returns silently, and the stored coordinates keep whatever values
        // they had.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) return

        // The last location can be null, for example when none is cached, and then the state is
        // left as it was.
        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            if (location != null) {
                state.lastLatitude = location.latitude
                state.lastLongitude = location.longitude
            }
        }.addOnFailureListener { e: Exception? ->
            Log.w(
                TAG,
                "Could not get last location.",
                e
            )
        }
    }


    /**
     * The error code is placed into the application_error format, then shown as a toast and logged
     * with the same text.
     */
    protected fun showError(errorCode: Int) {
        val text =
            String.format(getString(R.string.application_error), errorCode)
        displayToast(text)
        Log.e(TAG, text)
    }

    protected fun startActivity(
        activityType: ActivityType, options: ActivityOptionsCompat?,
        noAnimation: Boolean = false
    ) {
        if (!isEnabled) return  // Does nothing if activity disabled

        val intent = Intent(
            this,
            loadActivity(activityType)
        )

        // noAnimation takes precedence over options. A null options value gets the default scene
        // transition, and any other value is used as given.
        if (noAnimation) startActivity(intent, null)
        else if (options == null) {  // Default behaviour: apply scene transition
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle())
        } else startActivity(intent, options.toBundle())
    }

    companion object {
        private const val TAG = "AbstractGuideActivity"

        /**
         * The same code is matched in onRequestPermissionsResult to recognise the answer to this
         * request.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 800

        /**
         * A single shared transformer instance for ViewPager2 pages, held in the companion object.
         */
        val ZOOM_OUT_PAGE_TRANSFORMER: ViewPager2.PageTransformer = ZoomOutPageTransformer()
    }
}
