/*
 * Holds at most one action: each check stores its lambda, runs it at once if PermissionUtils
 * reports the permission granted, and otherwise keeps it for a later invokePendingAction call.
 */
package pl.norratix.utils.media

import android.app.Activity
import pl.norratix.utils.PermissionUtils
import pl.norratix.utils.RequestPermissionResult

/**
 * Implementation of [PermissionChecker] handles permission checking
 * queueing pending action when user approve pending permission
 */
internal class IPermissionChecker : PermissionChecker {

    private var pendingAction: (() -> Unit)? = null

    override fun invokePendingAction() {
        pendingAction?.invoke()
        pendingAction = null
    }

    override fun checkStoragePermission(activity: Activity, messageId: Int, func: () -> Unit) {
        checkPermission(PermissionUtils.checkStoragePermission(activity, messageId), func)
    }

    override fun checkAudioPermission(activity: Activity, func: () -> Unit) {
        checkPermission(PermissionUtils.checkMicrophonePermission(activity), func)
    }

    override fun checkWritePermission(activity: Activity, func: () -> Unit) {
        checkPermission(PermissionUtils.checkWritePermission(activity), func)
    }

    private fun checkPermission(result: RequestPermissionResult, func: () -> Unit) {
        // A new check replaces any earlier waiting action, and invokePendingAction clears it after
        // running, so each stored action runs at most once.
        pendingAction = func
        when (result.isGranted) {
            true -> invokePendingAction()
            false -> Unit
        }
    }
}
