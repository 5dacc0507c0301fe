/*
 * Display time text plus background drawable, defaulting to old_message_background.
 */
package pl.norratix.model

import pl.norratix.infolock.R

data class MessageTimeModel(
    val time: String,
    val background: Int = R.drawable.old_message_background
)
