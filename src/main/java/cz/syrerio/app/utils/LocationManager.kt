/*
 * Gets a device location for an activity from the Play services fused provider and reports
 * progress to one listener. checkLocationSettings first checks the low-power request against
 * device settings. On success it calls getLocation, and a resolvable failure prompts the user
 * under requestCode. getLocation flags a search, then runs a cached last-location lookup and a
 * fresh current-location request side by side, and either one can report a location. Set the
 * listener first, because callbacks made while none is set are dropped.
 */
package cz.syrerio.app.utils

import android.app.Activity
import android.content.IntentSender
import android.location.Location
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.CancellationTokenSource

class LocationManager(private val activity: Activity, private val requestCode: Int) {

    private var fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(activity)
    private var locationRequest: LocationRequest = createLocationRequest()
    private var onLocationListener: OnLocationListener? = null
    private val cancellationTokenSource = CancellationTokenSource()

    fun checkLocationSettings() {
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)
        val client = LocationServices.getSettingsClient(activity)
        val task = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener { getLocation() }
        // Only resolvable failures prompt the user; any other settings failure, or a prompt that
        // cannot start, reports a failed search to the listener.
        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) try {
                // The user's choice returns to the activity's result callback under requestCode,
                // and nothing here calls getLocation again.
                exception.startResolutionForResult(activity, requestCode)
            } catch (ignored: IntentSender.SendIntentException) {
                onLocationListener?.onLocationFailed()
            } else {
                onLocationListener?.onLocationFailed()
            }
        }
    }

    fun stopSearching() {
        // Cancels only the current-location request; the last-location lookup takes no token and
        // can still report.
        cancellationTokenSource.cancel()
    }

    fun getLocation() {
        onLocationListener?.onLocationSearch(true)
        // A null cached location is ignored here, so the search flag stays set until the
        // current-location request finishes.
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                onLocationListener?.onLocationSearch(false)
                onLocationListener?.onLocationFound(location)
            }
        }

        // When both lookups return a location, onLocationFound runs twice, once per request, in
        // whichever order they complete.
        fusedLocationClient.getCurrentLocation(
            LocationRequest.PRIORITY_LOW_POWER, cancellationTokenSource.token
        ).addOnSuccessListener { location ->
            if (location != null) {
                onLocationListener?.onLocationSearch(false)
                onLocationListener?.onLocationFound(location)
            } else {
                onLocationListener?.onLocationSearch(false)
                onLocationListener?.onLocationFailed()
            }
        }.addOnFailureListener {
            onLocationListener?.onLocationSearch(false)
            onLocationListener?.onLocationFailed()
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    fun setOnLocationListener(listener: OnLocationListener): LocationManager {
        this.onLocationListener = listener
        return this
    }

    private fun createLocationRequest(): LocationRequest {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_LOW_POWER
        return locationRequest
    }

    interface OnLocationListener {
        fun onLocationFailed()

        fun onLocationFound(location: Location?)

        fun onLocationSearch(isSearching: Boolean)
    }
}
