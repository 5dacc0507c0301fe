/*
 * Extension functions on Realm that look up SenderDTO, MessageDTO and ChatMessageDTO records by
 * field name. Most per-sender message queries start from senderMessages, then narrow its results
 * with where() and filters on isRead, isFavourite or services. Field names are plain strings, so
 * they must match the model fields exactly.
 */
package pl.norratix.model

import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults

fun Realm.getSenders(): RealmResults<SenderDTO> = where(SenderDTO::class.java).findAll()
fun Realm.getSendersCount(): Long = where(SenderDTO::class.java).count()

fun Realm.sender(id: String): SenderDTO? =
        where(SenderDTO::class.java).equalTo("id", id).findFirst()

fun Realm.senders(ids: Array<String>): RealmResults<SenderDTO> =
        getSenders().where().`in`("id", ids).findAll()

fun Realm.senderMessages(senderId: String): RealmResults<MessageDTO> =
        where(MessageDTO::class.java).equalTo("senderId", senderId).findAll()

/**
 * Returns a query, not results, so callers can add conditions before running it. It matches unread
 * messages from every sender except id.
 */
fun Realm.otherSendersMessages(id: String): RealmQuery<MessageDTO> =
        where(MessageDTO::class.java).notEqualTo("senderId", id).equalTo("isRead", false)

fun Realm.senderMessagesByService(senderId: String, serviceName: String): RealmResults<MessageDTO> =
        senderMessages(senderId)
                .where()
                .contains("services", serviceName)
                .findAll()

/**
 * f gets a query already limited to this sender, and its returned query is run with findAll.
 */
fun Realm.fromSenderMessages(senderId: String, f: (RealmQuery<MessageDTO>) -> RealmQuery<MessageDTO>): RealmResults<MessageDTO> =
        f(senderMessages(senderId).where()).findAll()

fun Realm.readMessages(senderId: String): RealmResults<MessageDTO> =
        senderMessages(senderId).where().equalTo("isRead", true).findAll()

fun Realm.readNotFavMessages(senderId: String): RealmResults<MessageDTO> =
        senderMessages(senderId).where().equalTo("isRead", true).equalTo("isFavourite", false).findAll()

fun Realm.favMessages(senderId: String): RealmResults<MessageDTO> =
        senderMessages(senderId).where().equalTo("isFavourite", true).findAll()

fun Realm.unreadMessages(senderId: String): RealmResults<MessageDTO> =
        senderMessages(senderId).where().equalTo("isRead", false).findAll()

/**
 * Only chat messages not sent by the user and still unread.
 */
fun Realm.unreadChatMessages(senderId: String): RealmResults<ChatMessageDTO> =
        where(ChatMessageDTO::class.java).equalTo("senderId", senderId).equalTo("fromUser", false).equalTo("isRead", false).findAll()

fun Realm.messagesWithoutFavourites(senderId: String): RealmResults<MessageDTO> =
        senderMessages(senderId).where().equalTo("isFavourite", false).findAll()

fun Realm.message(messageId: String): MessageDTO? =
        where(MessageDTO::class.java).equalTo("id", messageId).findFirst()

/**
 * not() negates the in condition, so the query keeps messages whose senderId is not in ids.
 */
fun Realm.messagesFromSendersExcept(ids: Array<String>): RealmResults<MessageDTO> {
    return where(MessageDTO::class.java).not().`in`("senderId", ids).findAll()
}

fun Realm.senderChatMessages(senderId: String): RealmResults<ChatMessageDTO> =
        where(ChatMessageDTO::class.java).equalTo("senderId", senderId).findAll()
