/*
 * Single factory for the trait implementations: each function builds a new instance on every call
 * and returns it typed as its interface. Nothing is cached or shared, so any state an
 * implementation keeps belongs to that one caller.
 */
package pl.norratix.ui.screens.utils.traits

object Traits {
    fun bookmarkHandler(): BookmarkHandler {
        return IBookmarkHandler()
    }

    fun messageReader(): MessageReader {
        return IMessageReader()
    }

    /**
     * Both senders share the MessageSender type, so callers choose plain or attachment sending
     * only by which factory they call.
     */
    fun plainMessageSender(): MessageSender {
        return PlainMessageSender()
    }

    fun attachmentMessageSender(): MessageSender {
        return AttachmentMessageSender()
    }

    fun messageCleaner(): MessageCleaner {
        return IMessageCleaner()
    }

    /**
     * The only factory that takes an argument; the given number is passed on to the new handler.
     */
    fun numberHandler(number: String): NumberHandler {
        return INumberHandler(number)
    }

    fun sendersHandler(): SendersHandler {
        return ISendersHandler()
    }

    fun messageReceiver(): MessageReceiver {
        return IMessageReceiver()
    }

    fun messageUpdater(): MessageUpdater {
        return IMessageUpdater()
    }

    fun jobMessageUpdater(): JobMessageUpdater {
        return IJobMessageUpdater()
    }

    fun termsUpdater(): TermsUpdater {
        return ITermsUpdater()
    }

    fun jobTermsUpdater(): JobTermsUpdater {
        return IJobTermsUpdater()
    }

    fun senderUpdater(): SenderUpdater {
        return ISenderUpdater()
    }

    fun pollHandler(): PollHandler {
        return IPollHandler()
    }
}
