package cz.syrerio.app.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsManager(
    private val activity: Activity,
    private val permissions: List<String>,
    private val requestCode: Int
) {

    /**
     * Returns false and starts the system request when anything is denied; the answer comes later
     * through processPermissionsResult.
     */
    fun checkPermissions(): Boolean {
        var allowed = true

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so two denials give -2 and any
        // denial makes the sum non-zero.
        if (permissionStatesSum() != PackageManager.PERMISSION_GRANTED) {
            allowed = false
            requestPermissions()
        }

        return allowed
    }

    // Sum of the permission states; any denied permission makes it non-zero
    private fun permissionStatesSum(): Int {
        var counter = 0

        permissions.forEach { permission ->
            counter += ContextCompat.checkSelfPermission(activity, permission)
        }

        return counter
    }

    private fun requestPermissions() {
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
    }

    fun processPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {
        // An empty result means the request was interrupted, and this counts it as not granted.
        return if (grantResults.isNotEmpty()) {
            var grantResultsSum = 0

            grantResults.forEach { grantResult ->
                grantResultsSum += grantResult
            }

            // Same summing rule as permissionStatesSum; the requestCode and permissions arguments
            // are not checked.
            grantResultsSum == PackageManager.PERMISSION_GRANTED
        } else {
            false
        }
    }
}
