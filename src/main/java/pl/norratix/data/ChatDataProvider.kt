/*
 * Reads one sender's chat data from a Realm supplied by the caller. It filters each query by the
 * sender's id. The sender and messages are queried once, on first access, and then cached. file
 * runs a fresh query on every call.
 */
package pl.norratix.data

import io.realm.Realm
import io.realm.RealmResults
import pl.norratix.model.ChatMessageDTO
import pl.norratix.model.SenderDTO
import pl.norratix.model.SyncedAttachmentDTO

class ChatDataProvider(
        private val realm: Realm, override val senderId: String
) : ChatDataReader {

    override val sender: SenderDTO? by lazy {
        realm.where(SenderDTO::class.java)
            .equalTo(SenderDTO::id.name, senderId)
            .findFirst()
    }

    /**
     * These results belong to the given Realm and can only be used while it stays open.
     */
    override val messages: RealmResults<ChatMessageDTO> by lazy {
        realm.where(ChatMessageDTO::class.java)
            .equalTo(ChatMessageDTO::senderId.name, senderId)
            .findAll()
    }

    override fun file(url: String): SyncedAttachmentDTO? =
            realm.where(SyncedAttachmentDTO::class.java)
            .equalTo(SyncedAttachmentDTO::url.name, url)
            .findFirst()
}
