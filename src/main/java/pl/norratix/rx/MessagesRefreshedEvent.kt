package pl.norratix.rx

/**
 * Posted once new general messages are stored.
 */
object MessagesRefreshedEvent : Event
