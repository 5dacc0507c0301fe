package pl.norratix.extensions

import android.content.Context
import android.text.format.DateUtils
import android.webkit.MimeTypeMap
import java.util.Locale
import org.joda.time.DateTime
import pl.norratix.model.MessageTimeModel

/**
 * Milliseconds as minutes and seconds, e.g. 75000 gives "01:15".
 */
fun Long.toTime(): String = String.format(Locale.getDefault(), "%02d:%02d", this / 60000, this / 1000 % 60)

fun Int.toTime(): String = toLong().toTime()

/**
 * Milliseconds since the epoch as a day, e.g. "24.12.2018".
 */
fun Long.toDateString(): String = DateTime(this).toString("dd.MM.yyyy")

/**
 * The hour for a message from today, the date for an older one.
 */
fun Long.toMessageTimeModel(ctx: Context): MessageTimeModel = MessageTimeModel(DateUtils.formatDateTime(ctx, this,
        if (DateUtils.isToday(this)) DateUtils.FORMAT_SHOW_TIME else DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NUMERIC_DATE))

/**
 * Bytes in the largest unit that keeps the number at 1 or more, e.g. 1536 gives "1.5 KB".
 */
fun readableFileSize(size: Long): String {
    if (size <= 0) return "0 B"
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    val group = minOf((Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt(), units.size - 1)
    return String.format(Locale.getDefault(), "%.1f %s", size / Math.pow(1024.0, group.toDouble()), units[group])
}

/**
 * The MIME type for the url's or file name's extension; null when the extension is unknown.
 */
fun getMimeType(url: String) = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))

@JvmName("mimeTypeOf")
fun String.getMimeType() = getMimeType(this)
