/*
 * Realm-persisted chat message keyed by a string id, holding text, attachments and a send time in
 * epoch milliseconds that is exposed as a Joda DateTime. The two companion factories differ only
 * in fromUser. Each takes its id from AppPreferences.chatMessageId, decrements the stored counter,
 * stamps the current time, marks the message unread and then runs the caller's init block on it.
 */
package pl.norratix.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.joda.time.DateTime
import pl.norratix.prefs.AppPreferences

open class ChatMessageDTO : RealmObject {
  @PrimaryKey
  var id: String? = null
  var attachments: RealmList<AttachmentDTO> = RealmList()
  var content: String? = null
  /**
   * Milliseconds since the epoch, as the mapper and the factories below store it.
   */
  var sent: Long = 0
  var senderId: String = ""
  var isRead = false
  var fromUser = false

  constructor(id: String? = null, content: String? = null, sent: Long = 0,
              attachments: RealmList<AttachmentDTO> = RealmList(), senderId: String = "",
              isRead: Boolean = false, fromUser: Boolean = false) {
    this.id = id
    this.content = content
    this.sent = sent
    this.attachments = attachments
    this.senderId = senderId
    this.isRead = isRead
    this.fromUser = fromUser
  }

  /**
   * Has no backing field, so it is rebuilt from sent on every read.
   */
  val dateTime: DateTime
    get() = DateTime(sent)


  companion object {
    // Local message ids count down from the stored value
    inline fun userMessage(txt: String,senderId: String, init: ChatMessageDTO.() -> Unit): ChatMessageDTO {
      // Example: a stored 5 gives this message id "5" and leaves 4 for the next call.
      val chatMessageId = AppPreferences.chatMessageId
      AppPreferences.chatMessageId = chatMessageId - 1
      return ChatMessageDTO((chatMessageId.toString()), txt, System.currentTimeMillis(), senderId = senderId, isRead = false, fromUser = true)
                    .apply {
                      // Runs after the constructor values are set, so it can override any field,
                      // id and fromUser included.
                      init()
                    }
    }

    inline fun senderMessage(txt: String,senderId: String, init: ChatMessageDTO.() -> Unit): ChatMessageDTO {
      val chatMessageId = AppPreferences.chatMessageId
      AppPreferences.chatMessageId = chatMessageId - 1
      return ChatMessageDTO((chatMessageId.toString()), txt, System.currentTimeMillis(), senderId = senderId, isRead = false, fromUser = false)
            .apply {
              init()
            }
    }
  }
}
