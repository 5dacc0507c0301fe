/*
 * Injectable class whose checkPermission takes an activity and has an empty body.
 */
package pl.norratix.utils

import android.app.Activity
import javax.inject.Inject

class SmsPermissionChecker @Inject constructor() {
    fun checkPermission(activity: Activity) {
    }

}
