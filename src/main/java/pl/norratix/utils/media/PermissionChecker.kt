/*
 * Declares permission checks that each take an Activity and a callback, with a default message id
 * for storage, and a companion provide() that returns a new IPermissionChecker.
 */
package pl.norratix.utils.media

import android.app.Activity
import pl.norratix.infolock.R

interface PermissionChecker {
    fun checkAudioPermission(activity: Activity, func: () -> Unit)
    fun checkStoragePermission(activity: Activity, messageId: Int = R.string.select_photo_permission_info, func: () -> Unit)
    fun checkWritePermission(activity: Activity, func: () -> Unit)
    fun invokePendingAction()

    companion object {
        fun provide(): PermissionChecker = IPermissionChecker()
    }
}
