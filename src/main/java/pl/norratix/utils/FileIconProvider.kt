/*
 * Maps a MIME type to a drawable icon, falling back to the PDF icon for null or unlisted types.
 */
package pl.norratix.utils

import pl.norratix.infolock.R

object FileIconProvider {

    private val iconMap = hashMapOf(
            "application/pdf"   to R.drawable.icon_pdf,
            "video/mp4"         to R.drawable.icon_movie,
            "video/avi"         to R.drawable.icon_movie)


    fun getIcon(mime: String?): Int = iconMap[mime] ?: R.drawable.icon_pdf
}
