/*
 * Converts messages between network, Realm and display shapes. toRealm turns network Message
 * objects into MessageDTO records. It parses the ISO timestamp to epoch millis and flattens the
 * service names into one string. toMessageItem turns a MessageDTO into a MessageItem, sorting
 * attachments into image, sound and other lists after decoding each type through Type.fromInt. The
 * mapper keeps no state, so its methods can be called in any order.
 */
package pl.norratix.model

import android.content.Context

import io.realm.RealmList

import org.joda.time.format.ISODateTimeFormat

import pl.norratix.extensions.toMessageTimeModel
import pl.norratix.network.Service

class MessageMapper() {

    fun toRealm(messages: List<Message>): List<MessageDTO> {
        return messages.map {
            // parseDateTime throws on a requestedRealization string not in ISO date-time form,
            // which aborts mapping of the whole list. For services, names A and B fold to "A, B, "
            // and dropLast(2) gives "A, B". An empty list gives "", which dropLast leaves as "". A
            // null attachments list maps to an empty RealmList.
            MessageDTO(
                id = it.id, content = it.message, senderId = it.senderId,
                date = ISODateTimeFormat.dateTime().parseDateTime(it.requestedRealization).millis,
                // Service names joined with ", ", trailing separator removed
                services = it.services.mapNotNull { it.name }.fold("") { acc, s -> "$acc$s, " }
                    .dropLast(2),
                attachments = attachmentsToRealm(it.attachments ?: listOf()),
                lat = it.lat?.toDouble(),
                lng = it.lng?.toDouble(),
                pollId = it.pollHashId

            )
        }
    }

    private fun servicesToRealm(services: List<Service>): RealmList<ServiceDTO> {
        val out = RealmList<ServiceDTO>()
        out.addAll(services.map { ServiceDTO(id = it.id, name = it.name, description = it.description) })
        return out
    }

    /**
     * Copies attachments into a RealmList, putting an empty string where name or url is missing.
     */
    private fun attachmentsToRealm(attachments: List<Attachment>): RealmList<AttachmentDTO> {
        val out = RealmList<AttachmentDTO>()
        out.addAll(
            attachments.map {
                AttachmentDTO(
                    name = it.name ?: "",
                    size = it.size,
                    type = it.type,
                    url = it.url ?: ""
                )
            })
        return out
    }

    /**
     * A null id makes !! throw NullPointerException, and null content becomes an empty string. ctx
     * is used only to format the date through toMessageTimeModel.
     */
    fun toMessageItem(message: MessageDTO, ctx: Context): MessageItem {
        return MessageItem(
            id = message.id!!, content = message.content ?: "", isFavourite = message.isFavourite,
            isRead = message.isRead,
            images = message.attachments.filter {
                Type.fromInt(it.type) == Type.IMG
            }.map {
                AttachmentItem(
                    name = it.name,
                    size = it.size,
                    type = Type.fromInt(it.type),
                    url = it.url
                )
            },
            audios = message.attachments.filter {
                Type.fromInt(it.type) == Type.SOUND
            }.map {
                AttachmentItem(
                    name = it.name,
                    size = it.size,
                    type = Type.fromInt(it.type),
                    url = it.url
                )
            },
            otherFiles = message.attachments.filter {
                // Takes every attachment whose decoded type is neither IMG nor SOUND, so the three
                // filters split the attachments without overlap.
                Type.fromInt(it.type) != Type.IMG && Type.fromInt(it.type) != Type.SOUND
            }.map {
                AttachmentItem(
                    name = it.name,
                    size = it.size,
                    type = Type.fromInt(it.type),
                    url = it.url
                )
            },
            services = message.services, time = message.date.toMessageTimeModel(ctx),
            lat = message.lat, lng = message.lng,
            pollId = message.pollId, senderId = message.senderId
        )
    }
}
