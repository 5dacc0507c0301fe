/*
 * Holds one message ready for display, with attachments already split into images, audio and other
 * files, plus formatted time and optional location.
 */
package pl.norratix.model

data class MessageItem(
    val id: String,
    val content: String,
    val isFavourite: Boolean,
    val services: String,
    val images: List<AttachmentItem>,
    val audios: List<AttachmentItem>,
    val otherFiles: List<AttachmentItem>,
    val isRead:Boolean,
    val time: MessageTimeModel,
    val lat: Double?,
    val lng: Double?,
    val senderId: String,
    val pollId: String?
)
