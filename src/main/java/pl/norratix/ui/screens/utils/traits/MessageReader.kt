package pl.norratix.ui.screens.utils.traits

/**
 * Logic for marking messages as read.
 */
interface MessageReader {

    /**
     * Marks specific message as read.
     */
    fun markMessageAsRead(messageId: String)

    /**
     * Marks all messages for the <b>Chat</b> with this senderId as read.
     */
    fun markMessagesAsRead(senderId: String, onSuccess: () -> Unit)

}
