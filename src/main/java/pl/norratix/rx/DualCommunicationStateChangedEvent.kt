package pl.norratix.rx

/**
 * Event carrying a sender and whether it now accepts messages from the user.
 */
class DualCommunicationStateChangedEvent(val senderId: String, val state: Boolean) : Event
