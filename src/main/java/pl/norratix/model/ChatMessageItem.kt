/*
 * Immutable chat message for display, with optional image, audio, video and file attachments, read
 * state and sender.
 */
package pl.norratix.model

import org.joda.time.DateTime

data class ChatMessageItem(
    val id: String,
    val txt: String,
    val image: AttachmentItem?,
    val audio: AttachmentItem?,
    val video: AttachmentItem?,
    val file: AttachmentItem?,
    val isRead: Boolean,
    val time: DateTime,
    val senderId: String,
    val isFromUser: Boolean
)
