package pl.norratix.rx

/**
 * Posted once new chat messages are stored.
 */
object ChatMessagesRefreshedEvent : Event
