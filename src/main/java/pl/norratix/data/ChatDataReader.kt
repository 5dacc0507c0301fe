/*
 * Read-only view of one sender's chat: its sender record, its messages and attachment lookup by
 * URL.
 */
package pl.norratix.data

import io.realm.RealmResults
import pl.norratix.model.ChatMessageDTO
import pl.norratix.model.SenderDTO
import pl.norratix.model.SyncedAttachmentDTO

interface ChatDataReader {

    val senderId: String

    val sender: SenderDTO?

    fun file(url: String): SyncedAttachmentDTO?

    val messages: RealmResults<ChatMessageDTO>
}
