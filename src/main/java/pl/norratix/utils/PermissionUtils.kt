/*
 * Checks Android runtime permissions for the microphone and for reading or writing storage, and
 * asks the system for any that is not yet granted. Each public check goes through checkPermission,
 * which returns a RequestPermissionResult tagged with the request code. The caller must later pass
 * the activity's permission callback data to onRequestPermissionsResult to learn the outcome.
 */
package pl.norratix.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.jetbrains.anko.alert
import pl.norratix.infolock.R

object PermissionUtils {
    val PERMISSIONS_REQUEST_RECORD_AUDIO = 2434
    val PERMISSIONS_REQUEST_STORAGE = 2435

    private fun checkPermission(activity: Activity, permission: String, requestCode: Int, message: String): RequestPermissionResult {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // When a rationale is due, the request waits until the user taps OK; closing the
                // dialog any other way sends no request.
                activity.alert(message, "Uwaga") {
                    positiveButton(android.R.string.ok) {
                        askForPermission(activity, permission, requestCode)
                    }
                }.show()
            } else {
                askForPermission(activity, permission, requestCode)
            }


            // Here false means a request is pending or awaiting the dialog, not a final denial.
            return RequestPermissionResult(requestCode, false)
        }
        return RequestPermissionResult(requestCode, true)
    }


    fun checkMicrophonePermission(activity: Activity): RequestPermissionResult {
        return checkPermission(activity, Manifest.permission.RECORD_AUDIO, PERMISSIONS_REQUEST_RECORD_AUDIO, "Aby nagrać wiadomość audio potrzebna jest zgoda na korzystanie z mikrofonu")
    }

    fun checkStoragePermission(activity: Activity, message: Int = R.string.select_photo_permission_info): RequestPermissionResult {
        return checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_STORAGE, activity.getString(message))
    }

    fun checkWritePermission(activity: Activity, message: Int = R.string.select_photo_permission_info): RequestPermissionResult {
        // Uses the same request code as the read check (2435), so a callback cannot tell read from
        // write requests by code alone.
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_STORAGE, activity.getString(message))
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): RequestPermissionResult {
        // Only the first result is checked, since askForPermission asks for one permission at a
        // time. An empty array, as from an interrupted request, counts as denied.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return RequestPermissionResult(requestCode, true)
        }
        return RequestPermissionResult(requestCode, false)
    }

    fun askForPermission(activity: Activity, permission: String, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }
}
