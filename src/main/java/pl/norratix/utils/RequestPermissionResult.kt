/*
 * Pairs a permission request code with whether it was granted.
 */
package pl.norratix.utils

data class RequestPermissionResult(val requestCode: Int, val isGranted: Boolean)
