package pl.norratix.utils.media

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File
import org.jetbrains.anko.AnkoLogger
import pl.norratix.model.Preview
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Starts the camera, gallery and video-capture apps for a result from the activity and turns the
 * result into a Preview. The Preview's uri is always a local file, because the attachment is sent
 * from its path. The activity is replaced when it is recreated.
 */
class CameraManager(var activity: Activity) : AnkoLogger {

    // Kept from the request until its result arrives.
    private var senderId: String? = null
    private var outputFile: File? = null

    fun takePicture(senderId: String) =
            capture(MediaStore.ACTION_IMAGE_CAPTURE, "jpg", senderId, REQUEST_TAKE_PICTURE)

    fun recordVideo(senderId: String) =
            capture(MediaStore.ACTION_VIDEO_CAPTURE, "mp4", senderId, REQUEST_RECORD_VIDEO)

    fun selectFromGallery(senderId: String) {
        this.senderId = senderId
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_SELECT_FROM_GALLERY)
    }

    /**
     * Other request codes are ignored. The Preview is built off the main thread and handed to a
     * subscriber from subscriberFactory on the main thread; a cancelled or unreadable result
     * reaches it as an error.
     */
    fun onActivityResult(requestCode: Int, data: Intent?, subscriberFactory: () -> Subscriber<Preview>) {
        val senderId = senderId
        val file = outputFile
        val preview = when (requestCode) {
            REQUEST_TAKE_PICTURE -> Observable.fromCallable { Preview.fromBitmap(Uri.fromFile(file), decode(file!!), senderId) }
            REQUEST_RECORD_VIDEO -> Observable.fromCallable { Preview.fromVideo(Uri.fromFile(file), thumbnail(file!!), senderId) }
            REQUEST_SELECT_FROM_GALLERY -> Observable.fromCallable {
                val picked = copyToFile(data?.data ?: throw IllegalStateException("no picture selected"))
                Preview.fromBitmap(Uri.fromFile(picked), decode(picked), senderId)
            }
            else -> return
        }
        preview.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriberFactory())
    }

    private fun capture(action: String, extension: String, senderId: String, requestCode: Int) {
        this.senderId = senderId
        val file = newFile(extension)
        outputFile = file
        val uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file)
        val intent = Intent(action)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, requestCode)
    }

    private fun newFile(extension: String): File {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: activity.filesDir
        dir.mkdirs()
        return File(dir, "attachment_${System.currentTimeMillis()}.$extension")
    }

    private fun copyToFile(uri: Uri): File {
        val type = activity.contentResolver.getType(uri)
        val file = newFile(MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: "jpg")
        val input = activity.contentResolver.openInputStream(uri) ?: throw IllegalStateException("can't read $uri")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }

    /**
     * Decodes the picture scaled down by powers of two to at most PREVIEW_SIZE on its longer side.
     */
    private fun decode(file: File): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sampleSize = 1
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > PREVIEW_SIZE) sampleSize *= 2
        return BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
                ?: throw IllegalStateException("no picture in $file")
    }

    private fun thumbnail(file: File): Bitmap =
            ThumbnailUtils.createVideoThumbnail(file.path, MediaStore.Images.Thumbnails.MINI_KIND)
                    ?: throw IllegalStateException("no video in $file")

    companion object {
        private const val REQUEST_TAKE_PICTURE = 3401
        private const val REQUEST_SELECT_FROM_GALLERY = 3402
        private const val REQUEST_RECORD_VIDEO = 3403
        private const val PREVIEW_SIZE = 1280
        // The FileProvider that FileManager opens downloads through.
        private const val FILE_PROVIDER_AUTHORITY = "pl.norratix.infolock.plk.provider"
    }
}
