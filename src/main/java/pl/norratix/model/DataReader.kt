/*
 * Reads senders, messages, chat messages, polls and synced attachments from Realm and turns them
 * into the model objects used elsewhere. Each public method opens its own Realm instance through
 * realmInstance() and closes it with use. Results are detached with copyFromRealm, or mapped
 * inside the use block, so they stay readable after the instance closes. The private fetchers
 * return those copies sorted by date, and the private extension converters at the end map them to
 * items. The selected sender from SendersPreferences is read at call time by two of the checks.
 */
package pl.norratix.model

import android.content.Context
import org.jetbrains.anko.AnkoLogger
import org.joda.time.DateTime
import pl.norratix.extensions.realmInstance
import pl.norratix.extensions.toMessageTimeModel
import pl.norratix.infolock.R
import pl.norratix.prefs.SendersPreferences

object DataReader : AnkoLogger {

    fun getSenderCount(): Long {
        return realmInstance().use {
            it.getSendersCount()
        }
    }

    fun hasUnreadMessageFromUnselectedSender(): Boolean {
        return realmInstance().use {
            // Any message from a sender other than the currently selected one makes this true, so
            // the answer changes whenever the selected sender preference changes.
            it.otherSendersMessages(SendersPreferences.selectedSender).count() > 0
        }
    }

    fun getSendersIds(): List<String> {
        return realmInstance().use {
            // The !! makes the whole call throw if any stored sender has a null id.
            it.getSenders().map { it.id!! }
        }
    }

    fun hasUnreadChatMessages(): Boolean {
        return realmInstance().use {
            it.unreadChatMessages(SendersPreferences.selectedSender).size > 0
        }
    }

    fun hasUnreadMessages(senderId: String): Boolean {
        return realmInstance().use {
            it.unreadMessages(senderId).size > 0
        }
    }

    /**
     * Senders with a null name are already dropped in senders(). The converter still asserts the
     * id.
     */
    fun sendersBasicData(): List<SenderBasicData> {
        return senders().map { it.toSenderBasicData() }
    }

    fun sendersBasicData(ids: List<String>): List<SenderBasicData> {
        return senders(ids).map { it.toSenderBasicData() }
    }

    /**
     * Throws if no sender has this id, because sender() asserts the query result is non-null.
     */
    fun senderBasicData(id: String): SenderBasicData {
        return sender(id).toSenderBasicData()
    }

    fun messagesList(senderId: String, ctx: Context): MessagesList {
        // Messages with a null id are dropped first, since toMessageItem asserts id. The list
        // keeps the newest-first order from messages().
        return MessagesList(messages(senderId).filter { it.id != null }.map { it.toMessageItem(ctx) })
    }

    fun messageItem(id: String, ctx: Context): MessageItem? {
        return message(id)?.toMessageItem(ctx)
    }

    fun filteredMessagesList(senderId: String, serviceName: String, ctx: Context): MessagesList {
        // The service name is compared with the localized favourites label. A service whose name
        // equals that label would therefore be read as the favourites filter.
        val messages = if (serviceName == ctx.getString(R.string.favs)) {
            favouriteMessages(senderId)
        } else {
            messagesByService(senderId, serviceName)
        }
        return MessagesList(messages.filter { it.id != null }.map { it.toMessageItem(ctx) })
    }

    fun chatMessagesItem(senderId: String): List<ChatMessageItem> {
        return chatMessages(senderId).map { it.toChatMessageItem() }
    }

    /**
     * Returns null when no poll has this id. Questions keep stored order values but are not sorted
     * here.
     */
    fun pollById(pollId: String): Poll? {
        return poll(pollId)?.let { pollDTO ->
            val questions = pollDTO.questions.map {
                Question(
                        it.question_id!!,
                        it.type,
                        it.title ?: "",
                        it.isRequired(),
                        it.order,
                        it.min ?: 1,
                        it.max ?: 1,
                        it.options.map { it.value },
                        it.answer
                )
            }
            Poll(
                    pollDTO.poll_id!!,
                    pollDTO.expires * 1000L,
                    pollDTO.description ?: "",
                    pollDTO.title ?: "Tytuł",
                    questions,
                    pollDTO.isSent
            )
        }
    }

    fun adminInfoSender(id: String): SenderAdminInfo {
        return sender(id).let {
            // Throws when the sender is missing or its name is null.
            SenderAdminInfo(it.id!!, it.name!!, it.legalInfo)
        }
    }

    fun filteredMessagesIds(senderId: String, serviceName: String?, ctx: Context): List<String> {
        // A null serviceName means no service filter, so every message of the sender is returned.
        // The favourites filter is chosen as in filteredMessagesList.
        val messages = serviceName?.let {
            if (serviceName == ctx.getString(R.string.favs)) favouriteMessages(senderId)
            else messagesByService(senderId, serviceName)
        } ?: messages(senderId)

        // The !! cannot fail here because null ids were filtered out just before.
        return messages.filter { it.id != null }.map { it.id!! }
    }

    fun getFile(url: String): SyncedAttachmentItem? {
        return realmInstance().use {
            // The first synced attachment with this exact url is mapped before the instance
            // closes, because the managed object cannot be read after close.
            it.where(SyncedAttachmentDTO::class.java)
                    .equalTo("url", url)
                    .findFirst()
                    ?.let { SyncedAttachmentItem(it.filename, it.path, it.url) }
        }
    }

    private fun senders(ids: List<String>): List<SenderDTO> {
        return realmInstance().use {
            // Unknown ids simply yield fewer senders, and unnamed senders are removed as well, so
            // the result may be shorter than ids.
            it.copyFromRealm(it.senders(ids.toTypedArray())).filter { it.name != null }
        }
    }

    private fun senders(): List<SenderDTO> {
        return realmInstance().use {
            it.copyFromRealm(it.getSenders()).filter { it.name != null }
        }
    }

    private fun sender(id: String): SenderDTO {
        return realmInstance().use {
            // The !! throws a NullPointerException when the id is unknown.
            it.copyFromRealm(it.sender(id)!!)
        }
    }

    /**
     * This fetcher is public, unlike its siblings. Comparing b to a sorts newest first, so dates
     * 1, 3, 2 come out as 3, 2, 1.
     */
    fun messages(senderId: String): List<MessageDTO> {
        return realmInstance().use {
            it.copyFromRealm(it.senderMessages(senderId))
                    .sortedWith(Comparator { a, b -> b.date.compareTo(a.date) })
        }
    }

    private fun messagesByService(senderId: String, serviceName: String): List<MessageDTO> {
        return realmInstance().use {
            val messages = it.senderMessagesByService(senderId, serviceName)
            it.copyFromRealm(messages)
                    .sortedWith(Comparator { a, b -> b.date.compareTo(a.date) })
        }
    }

    private fun favouriteMessages(senderId: String): List<MessageDTO> {
        return realmInstance().use {
            val messages = it.favMessages(senderId)
            it.copyFromRealm(messages)
                    .sortedWith(Comparator { a, b -> b.date.compareTo(a.date) })
        }
    }

    private fun message(id: String): MessageDTO? {
        return realmInstance().use { realm ->
            realm.message(id)?.let {
                realm.copyFromRealm(it)
            }
        }
    }

    private fun chatMessages(senderId: String): List<ChatMessageDTO> {
        return realmInstance().use {
            val messages = it.senderChatMessages(senderId)
            it.copyFromRealm(messages)
                    .sortedWith(Comparator { a, b -> a.dateTime.compareTo(b.dateTime) })
        }
    }

    private fun poll(pollId: String): PollDTO? {
        return realmInstance().use { realm ->
            realm.where(PollDTO::class.java).equalTo("poll_id", pollId).findFirst()?.let {
                realm.copyFromRealm(it)
            }
        }
    }

    private fun SenderDTO.toSenderBasicData() = SenderBasicData(id!!, name!!, logoUrl
            ?: "", hasDualCommunication)

    /**
     * Attachments are split into three lists: images, sounds, and every other type including video
     * and documents. Each attachment lands in exactly one list.
     */
    private fun MessageDTO.toMessageItem(ctx: Context): MessageItem {
        return MessageItem(
                id!!,
                content ?: "",
                isFavourite,
                services,
                attachments.filter { Type.fromInt(it.type) == Type.IMG }.map { AttachmentItem(it.name, Type.fromInt(it.type), it.url, it.size) },
                attachments.filter { Type.fromInt(it.type) == Type.SOUND }.map { AttachmentItem(it.name, Type.fromInt(it.type), it.url, it.size) },
                attachments.filter { Type.fromInt(it.type) != Type.IMG && Type.fromInt(it.type) != Type.SOUND }.map { AttachmentItem(it.name, Type.fromInt(it.type), it.url, it.size) },
                isRead,
                date.toMessageTimeModel(ctx),
                lat,
                lng,
                senderId,
                pollId
        )
    }

    /**
     * Only the first attachment of each of the four types is kept. Extra ones, and any attachment
     * of another type, are dropped.
     */
    private fun ChatMessageDTO.toChatMessageItem(): ChatMessageItem {
        return ChatMessageItem(
                id!!,
                content ?: "",
                attachments.filter { Type.fromInt(it.type) == Type.IMG }.map { AttachmentItem(it.name, Type.fromInt(it.type), it.url, it.size) }.firstOrNull(),
                attachments.filter { Type.fromInt(it.type) == Type.SOUND }.map { AttachmentItem(it.name, Type.fromInt(it.type), it.url, it.size) }.firstOrNull(),
                attachments.filter { Type.fromInt(it.type) == Type.VIDEO }.map { AttachmentItem(it.name, Type.fromInt(it.type), it.url, it.size) }.firstOrNull(),
                attachments.filter { Type.fromInt(it.type) == Type.DOCUMENT }.map { AttachmentItem(it.name, Type.fromInt(it.type), it.url, it.size) }.firstOrNull(),
                isRead,
                DateTime(sent),
                senderId,
                fromUser
        )
    }
}
