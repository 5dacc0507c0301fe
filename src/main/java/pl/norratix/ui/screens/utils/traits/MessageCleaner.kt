package pl.norratix.ui.screens.utils.traits

/**
 * Logic regarding removing messages.
 */
interface MessageCleaner {

    /**
     * Removes a particular message.
     */
    fun removeMessage(messageId: String, f: () -> Unit)

    /**
     * Removes read messages for the <b>Chat</b> with this senderId.
     */
    fun removeReadMessages(senderId: String, f: () -> Unit)

}
