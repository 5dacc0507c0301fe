/*
 * Converts network Message objects into Realm ChatMessageDTO records, copying text, sender and
 * attachments and turning the ISO timestamp text into epoch milliseconds.
 */
package pl.norratix.model

import io.realm.RealmList
import org.joda.time.format.ISODateTimeFormat

class ChatMessageMapper {

    fun toRealm(messages: List<Message>): List<ChatMessageDTO> {
        return mutableListOf<ChatMessageDTO>().apply {
            messages.forEach {
                // A null fromUser counts as false; a timestamp Joda's full ISO date-time parser
                // rejects throws, so the whole batch fails.
                add(ChatMessageDTO(
                    id = it.id,
                    content = it.message,
                    senderId = it.senderId,
                    fromUser = it.fromUser ?: false,
                    sent = ISODateTimeFormat.dateTime().parseDateTime(it.requestedRealization).millis,
                    attachments = attachmentsToRealm(it.attachments.orEmpty())
                ))
            }
        }
    }

    private fun attachmentsToRealm(attachments: List<Attachment>): RealmList<AttachmentDTO> {
        return RealmList<AttachmentDTO>().apply {
            addAll(attachments.map {
                // Null names and URLs become empty strings, while size and type pass through
                // unchanged.
                AttachmentDTO(
                    name = it.name.orEmpty(),
                    size = it.size,
                    type = it.type,
                    url = it.url.orEmpty()
                )
            })
        }
    }

}
