package pl.norratix.model

/**
 * One sender's chat messages, oldest first.
 */
class ChatMessagesList(messages: List<ChatMessageItem>) : List<ChatMessageItem> by messages
