/*
 * Pairs a bitmap with its source Uri, a preview type and an optional sender id. The companion
 * factories fix the type, and recycle frees the bitmap, which must not be drawn afterwards.
 */
package pl.norratix.model

import android.graphics.Bitmap
import android.net.Uri

data class Preview(
        val bitmap: Bitmap,
        val uri: Uri,
        val type: PreviewType,
        val senderId: String?,
) {
    fun recycle() {
        bitmap.recycle()
    }

    fun isVideo() = type == PreviewType.VIDEO

    companion object {
        fun fromBitmap(uri: Uri, bitmap: Bitmap, senderId: String?): Preview {
            return Preview(bitmap, uri, PreviewType.IMG, senderId)
        }

        fun fromVideo(uri: Uri, bitmap: Bitmap, senderId: String?): Preview {
            return Preview(bitmap, uri, PreviewType.VIDEO, senderId)
        }
    }
}
