/*
 * Result of the message queries, giving direct and general messages as separate lists alongside
 * the search parameters.
 */
package pl.norratix.network

import pl.norratix.model.Message

data class MessagesResponse(
    val messageSearchParams: MessageSearchParams,
    val directMessages: List<Message>,
    val generalMessages: List<Message>
)
