/*
 * Search parameters carried inside MessagesResponse, with each field held as a string.
 */
package pl.norratix.network

data class MessageSearchParams(
    val userId: String,
    val senderId: String,
    val from: String,
    val to: String,
    val includeMessages: String
)
