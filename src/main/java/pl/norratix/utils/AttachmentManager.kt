/*
 * Turns attachment requests posted on RxBus into photo, gallery, video or audio-recording flows on
 * the attached MainActivity, each gated by a storage or microphone permission check. attach must
 * run first, since it sets the lateinit activity reference and the four subscriptions that detach
 * later cancels. A request whose permission is not yet granted waits in pendingAction until
 * invokePendingAction runs it. onActivityResult passes results to the camera manager and opens a
 * preview screen for each value it emits.
 */
package pl.norratix.utils

import android.content.Intent
import android.widget.Toast
import org.jetbrains.anko.AnkoLogger
import pl.norratix.RxBus
import pl.norratix.activity.MainActivity
import pl.norratix.infolock.R
import pl.norratix.rx.GetPictureEvent
import pl.norratix.rx.RecordAudioEvent
import pl.norratix.rx.RecordVideoEvent
import pl.norratix.rx.TakePictureEvent
import pl.norratix.rx.defaultSubscriber
import pl.norratix.ui.screens.AttachmentPreviewScreen
import pl.norratix.ui.screens.RecordAudioScreen
import pl.norratix.utils.media.CameraManager
import rx.Subscription
import java.lang.ref.WeakReference

object AttachmentManager : AnkoLogger {
    private lateinit var ref: WeakReference<MainActivity>

    /**
     * Built once and handed each attached activity, so requests start from the live activity and
     * a request made before the activity was recreated still gets its result.
     */
    private val cameraManager by lazy {
        // The !! throws if the activity is already collected on first access; attach touches
        // cameraManager right after setting ref, so that first access sees a live activity.
        CameraManager(ref.get()!!)
    }

    /**
     * Null once the activity is collected, so the ?. calls on it skip navigation.
     */
    private val navigator get() = ref.get()?.navigator

    private lateinit var takePictureSubscription: Subscription
    private lateinit var getPictureSubscription: Subscription
    private lateinit var recordAudioSubscription: Subscription
    private lateinit var recordVideoSubscription: Subscription

    // Action kept until the needed permission is granted
    var pendingAction: (() -> Unit)? = null

    fun attach(activity: MainActivity) {
        ref = WeakReference(activity)
        // The first attach creates the manager here, and later attaches point it at the new
        // activity.
        cameraManager.activity = activity

        // Each attach replaces the stored subscriptions, and detach cancels only the ones
        // currently stored.
        takePictureSubscription = RxBus.register<TakePictureEvent> { event ->
            checkStoragePermission(func = {cameraManager.takePicture(event.senderId)})
        }

        getPictureSubscription = RxBus.register<GetPictureEvent> { event ->
            checkStoragePermission(func = {cameraManager.selectFromGallery(event.senderId)})
        }

        recordAudioSubscription = RxBus.register<RecordAudioEvent> { event ->
            checkAudioPermission(func = {
                navigator?.goTo(RecordAudioScreen(event.senderId))
            })
        }

        recordVideoSubscription = RxBus.register<RecordVideoEvent> { event ->
            checkStoragePermission(func = {cameraManager.recordVideo(event.senderId)})
        }

    }

    /**
     * Throws if attach never ran, because the lateinit subscriptions are still unset.
     */
    fun detach() {
        takePictureSubscription.unsubscribe()
        getPictureSubscription.unsubscribe()
        recordVideoSubscription.unsubscribe()
        recordAudioSubscription.unsubscribe()
    }

    fun checkStoragePermission(messageId : Int = R.string.select_photo_permission_info, func: () -> Unit) {
        // With no live activity, func is dropped and pendingAction stays as it was.
        val activity = ref.get() ?: return
        checkPermission(PermissionUtils.checkStoragePermission(activity, messageId), func)
    }
    private fun checkAudioPermission(func: () -> Unit) {
        val activity = ref.get() ?: return
        checkPermission(PermissionUtils.checkMicrophonePermission(activity), func)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        cameraManager.onActivityResult(requestCode, data, {
            defaultSubscriber {
                next {
                    navigator?.goTo(AttachmentPreviewScreen(it))
                }
                error {
                    // The toast is shown only while the activity is still alive.
                    ref.get()?.let { Toast.makeText(it, R.string.unexpected_error, Toast.LENGTH_SHORT).show() }
                }
            }
        })
    }

    fun invokePendingAction() {
        pendingAction?.invoke()
        // Cleared after running, so a second call does nothing.
        pendingAction = null
    }

    private fun checkPermission(result: RequestPermissionResult, func: () -> Unit) {
        // Stored even when not granted, replacing any earlier waiting request, so only the latest
        // one can run later.
        pendingAction = func
        if (result.isGranted) {
            invokePendingAction()
        }
    }

}
