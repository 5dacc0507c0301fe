package pl.norratix.model

/**
 * The messages one list screen shows, newest first.
 */
class MessagesList(messages: List<MessageItem>) : List<MessageItem> by messages
