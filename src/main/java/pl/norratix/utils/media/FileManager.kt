/*
 * Opens an attachment in an external viewer, downloading it first when no synced copy is known.
 * open checks write permission before a download; a finished download is saved through the
 * delegated SyncedAttachmentWriter and then opened, while a known copy is opened straight away.
 * The completion and failure callbacks come from the builder block passed to the constructor,
 * which runs once on a fresh FileManagerCallback. pendingDownloads holds the URLs in flight so the
 * same URL is not queued twice.
 */
package pl.norratix.utils.media

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import com.esafirm.rxdownloader.RxDownloader
import java.io.File
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import pl.norratix.activity.MainActivity
import pl.norratix.data.SyncedAttachmentWriter
import pl.norratix.extensions.getMimeType
import pl.norratix.infolock.R
import pl.norratix.model.AttachmentItem
import pl.norratix.model.SyncedAttachmentDTO
import pl.norratix.model.SyncedAttachmentItem
import pl.norratix.model.Type

class FileManager(val activity: MainActivity?,
                  val checker: PermissionChecker?,
                  dataWriter: SyncedAttachmentWriter,
                  callback: (FileManagerCallback.() -> Unit)) :
        SyncedAttachmentWriter by dataWriter, AnkoLogger {

    /**
     * Receiver for the constructor's builder block: calling complete or failure inside it stores
     * the lambda that open later hands to download and openFile.
     */
    class FileManagerCallback(
            internal var complete: (() -> Unit)? = null,
            internal var failure: (() -> Unit)? = null
    ) {
        fun complete(f: () -> Unit) {
            complete = f
        }

        fun failure(f: () -> Unit) {
            failure = f
        }
    }

    private val pendingDownloads = HashSet<String>()

    private var cb: FileManagerCallback = FileManagerCallback().apply { callback() }

    /**
     * Does nothing without an activity. Both complete and failure must be set in the constructor's
     * block, as they are read with !!; with no checker, the download branch does nothing.
     */
    fun open(attachment: AttachmentItem, syncedAttachment: SyncedAttachmentItem?) {
        activity ?: return

        if (syncedAttachment == null) {
            checker?.checkWritePermission(activity) {
                download(attachment, cb.complete!!, cb.failure!!)
            }
        } else openFile(attachment, syncedAttachment, cb.failure!!)
    }

    private fun download(attachment: AttachmentItem, onDownloadComplete: () -> Unit, onOpenFailure: () -> Unit) {
        val url = attachment.url
        val name = attachment.name

        // add returns false when the URL is already in flight, so a repeat request while it
        // downloads is ignored.
        if (!pendingDownloads.add(url)) return

        val downloadRequest = DownloadManager.Request(Uri.parse(url)).apply {
            setDescription("Pobieram plik...")
            setMimeType(getMimeType(url))
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        }

        // On success the record is saved under name and url, then opened; the item handed to
        // openFile takes its path from the DTO, not from the emitted path. The URL leaves
        // pendingDownloads on success and on error alike, so a failed download can be retried.
        RxDownloader.getInstance(activity)
                .download(downloadRequest)
                .subscribe({ path ->
                    SyncedAttachmentDTO(
                            filename = name,
                            url = url
                    ).also {
                        saveSyncedAttachment(name, url)
                        SyncedAttachmentItem(
                                filename = it.filename,
                                path = it.path,
                                url = it.url
                        ).also { openFile(attachment, it, onOpenFailure) }
                    }
                    onDownloadComplete()
                    pendingDownloads.remove(url)
                }, {
                    info("$it")
                    pendingDownloads.remove(url)
                })
    }

    private fun openFile(attachment: AttachmentItem, syncedAttachment: SyncedAttachmentItem, onFailure: () -> Unit) {
        // A synced record whose file is gone is dropped by URL and reported through onFailure, so
        // the next open downloads it again.
        val file: File = File(syncedAttachment.path, syncedAttachment.filename).let { if (!it.exists()) null else it } ?:
                kotlin.run {
                    deleteSyncedAttachment(syncedAttachment.url)
                    onFailure()
                    return
                }

        activity ?: return
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        activity.also { ctx ->
            val uri = FileProvider.getUriForFile(ctx, "pl.norratix.infolock.plk.provider", file)
            val filter = when (attachment.type) {
                Type.DOCUMENT -> "application/pdf"
                Type.IMG -> "image/*"
                Type.VIDEO -> "video/*"
                Type.SOUND -> "audio/*"
                else -> "*/*"
            }
            intent.setDataAndType(uri, filter)
            try {
                activity.startActivity(intent)
            } catch (noActivity: ActivityNotFoundException) {
                Toast.makeText(ctx, R.string.no_activity_to_open_file, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
