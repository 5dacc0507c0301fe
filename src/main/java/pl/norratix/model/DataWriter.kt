/*
 * Writes app data into Realm: senders, general and chat messages, polls, and read, favourite and
 * dual-communication flags, and can wipe everything. Each public writer builds a WriterResult,
 * applies the caller's init to it, runs one Realm transaction that gathers the affected ids, and
 * then passes them to onSuccess. Most writers use the blocking transaction helper.
 * removeReadMessages and switchFavourite use the async helper, and saveSenders and saveMessages
 * repeat the same steps inline.
 */
package pl.norratix.model

import android.content.Context
import io.realm.Realm
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import pl.norratix.extensions.realmInstance
import pl.norratix.prefs.AppPreferences
import pl.norratix.prefs.SendersPreferences

/**
 * Each writer hands a fresh WriterResult to init before writing, so callers can attach callbacks;
 * onSuccess receives the ids treated as changed.
 */
object DataWriter : AnkoLogger {

    /**
     * Stores numberConfirmed as the confirmed flag and clears userId only when it is false. It
     * then clears the sender preferences and deletes every Realm object in a single transaction,
     * and use closes that instance afterwards.
     */
    fun wipeData(ctx: Context, numberConfirmed: Boolean = false) {
        AppPreferences.wasNumberConfirmed = numberConfirmed
        if (!numberConfirmed) {
            AppPreferences.userId = ""
        }
        SendersPreferences.clear()
        realmInstance().use { it.executeTransaction({ it.deleteAll() }) }
    }

    /**
     * init runs before the transaction starts, so callbacks are attached before any result can
     * arrive. onSuccess is called only after the async commit succeeds.
     */
    private fun asyncTransaction(realm: Realm, init: WriterResult.() -> Unit, f: (Realm) -> Iterable<String>) {
        val result = WriterResult()
        init(result)
        val changes = ArrayList<String>()
        // f runs on Realm's background thread and fills changes before the success callback passes
        // them to onSuccess; on failure only result.onFailure runs.
        realm.executeTransactionAsync({ changes.addAll(f(it)) }, { result.onSuccess(changes) }, { result.onFailure(it) })
    }

    /**
     * Blocks the calling thread until the commit finishes, then reports the ids that f returned.
     */
    private fun transaction(realm: Realm, init: WriterResult.() -> Unit, f: (Realm) -> Iterable<String>) {
        val result = WriterResult()
        init(result)
        val changes = ArrayList<String>()
        // executeTransaction cancels and rethrows on failure, so onSuccess is never reached then and
        // result.onFailure is not called here.
        realm.executeTransaction({ changes.addAll(f(it)) })
        result.onSuccess(changes)
    }

    /**
     * Example: stored senders {a, b} and incoming {b, c} give newIds {c}. Messages from senders
     * other than b and c are deleted, every SenderDTO and ServiceDTO row is cleared, b and c are
     * inserted, and onSuccess receives [c]. A null incoming id throws, which aborts the
     * transaction.
     */
    fun saveSenders(realm: Realm, data: List<SenderDTO>, init: WriterResult.() -> Unit) {
        val result = WriterResult()
        init(result)
        val changes = ArrayList<String>()
        realm.executeTransaction {
            val upcomingIds = data.map { it.id!! }
            val existingSenders = it.where(SenderDTO::class.java).findAll()
            val existingIds = existingSenders.map { it.id!! }
            // subtract yields a Set, so duplicate incoming ids are reported once.
            val newIds = upcomingIds.subtract(existingIds)
            info { "new senders $newIds" }
            val upcomingSendersIds = upcomingIds.toTypedArray()
            info { "upcomingSendersIds $upcomingSendersIds" }
            // Senders are replaced wholesale; messages of senders no longer present are dropped
            it.messagesFromSendersExcept(upcomingSendersIds).deleteAllFromRealm()
            it.delete(SenderDTO::class.java)
            it.delete(ServiceDTO::class.java)
            it.insertOrUpdate(data)
            changes.addAll(newIds)
        }
        result.onSuccess(changes)
    }

    /**
     * Example: stored general ids {1} and incoming general ids {1, 2} cause only message 2 to be
     * inserted. The reported list is [1, 2] followed by every direct id, and duplicates are kept.
     */
    fun saveMessages(realm: Realm, general: List<MessageDTO>, direct: List<ChatMessageDTO>, init: WriterResult.() -> Unit) {
        val result = WriterResult()
        init(result)
        val changes = ArrayList<String>()
        realm.executeTransaction {
            val existingGeneral = it.where(MessageDTO::class.java).findAll()
            val existingDirect = it.where(ChatMessageDTO::class.java).findAll()
            // Only messages not stored yet are inserted, but all received ids are reported as changed
            val generalSet = general.map { it.id }.subtract(existingGeneral.map { it.id })
            val newGeneral = general.filter { it -> it.id in generalSet }
            val directSet = direct.map { it.id }.subtract(existingDirect.map { it.id })
            val newDirect = direct.filter { it -> it.id in directSet }
            // The empty lists are skipped so that no insert call is made when nothing is new.
            if (newGeneral.isNotEmpty()) {
                it.insertOrUpdate(newGeneral)
            }
            if (newDirect.isNotEmpty()) {
                it.insertOrUpdate(newDirect)
            }
            val allIds = ArrayList<String>()
            allIds.addAll(general.map { it.id!! })
            allIds.addAll(direct.map { it.id!! })
            changes.addAll(allIds)
        }
        result.onSuccess(changes)
    }

    fun savePoll(realm: Realm, poll: PollDTO, init: WriterResult.() -> Unit = {}) {
        transaction(realm, init) {
            it.insertOrUpdate(poll)
            // Reports the poll id, and a null poll_id throws inside the transaction.
            listOf(poll.poll_id!!)
        }
    }

    /**
     * Every question needs an answer with a matching order_id, otherwise first throws and the
     * whole transaction is rolled back. When the poll is missing, nothing changes and onSuccess
     * still runs with an empty list.
     */
    fun markPollAsSent(realm: Realm, pollId: String, answers: Array<QuestionAnswer>, init: WriterResult.() -> Unit = {}) {
        transaction(realm, init) {
            val dto = it.where(PollDTO::class.java)
                .equalTo("poll_id", pollId)
                .findFirst()
            if (dto != null) {
                dto.isSent = true
                dto.questions.forEach { q ->
                    val answer = answers.first { it.order_id == q.order }
                    q.answer = answer.getAnswerString()
                }
                listOf(pollId)
            } else emptyList()
        }
    }

    fun setDualCommunication(realm: Realm, senderId: String, isDualCommunicationOn: Boolean) {
        // The empty init means no callbacks are attached, so the caller learns nothing about the
        // outcome.
        transaction(realm, {}) {
            val dto = it.where(SenderDTO::class.java)
                .equalTo("id", senderId)
                .findFirst()
            if (dto != null) {
                dto.hasDualCommunication = isDualCommunicationOn
                listOf(senderId)
            } else emptyList()
        }
    }

    fun removeMessage(realm: Realm, messageId: String, init: WriterResult.() -> Unit) {
        transaction(realm, init) {
            it.message(messageId)?.deleteFromRealm()
            // The id is reported even when no message with it exists.
            listOf(messageId)
        }
    }

    fun removeReadMessages(realm: Realm, senderId: String, init: WriterResult.() -> Unit) {
        asyncTransaction(realm, init) {
            val results = it.readNotFavMessages(senderId)
            // The ids are read before deletion, because deleted Realm objects can no longer be
            // accessed.
            val ids = results.map { it.id!! }
            results.deleteAllFromRealm()
            ids
        }
    }

    fun markMessagesAsRead(realm: Realm, senderId: String, init: WriterResult.() -> Unit) {
        transaction(realm, init) {
            val unread = it.unreadMessages(senderId)
            // The ids are captured before the flags are set, so they list exactly the messages
            // that were unread.
            val ids = unread.map { it.id!! }
            unread.forEach { it.isRead = true }
            ids
        }
    }

    fun markMessageAsRead(realm: Realm, messageId: String, init: WriterResult.() -> Unit) {
        transaction(realm, init) {
            val msg = it.message(messageId)
            if (msg != null) {
                msg.isRead = true
                listOf(messageId)
            } else emptyList()
        }
    }

    fun markChatMessagesAsRead(realm: Realm, senderId: String, init: WriterResult.() -> Unit) {
        transaction(realm, init) {
            val chatMs = it.senderChatMessages(senderId)
            chatMs.forEach { it.isRead = true }
            // Reports the ids of all of the sender's chat messages, including those that were
            // already read.
            if (chatMs.isNotEmpty()) chatMs.map { it.id!! } else emptyList()
        }
    }

    fun switchFavourite(realm: Realm, messageId: String, init: WriterResult.() -> Unit) {
        asyncTransaction(realm, init) {
            val msg = it.message(messageId)
            if (msg != null) {
                msg.isFavourite = !msg.isFavourite
            }
            // Runs asynchronously and reports the id even when no message with it exists and
            // nothing was toggled.
            listOf(messageId)
        }
    }
}
