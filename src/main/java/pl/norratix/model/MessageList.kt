/*
 * Pairs a batch of messages with a messages_till marker string.
 */
package pl.norratix.model

data class MessageList(
    val messages_till: String,
    val messages: List<Message>
)
