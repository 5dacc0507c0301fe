package pl.norratix.rx

/**
 * Event carrying a link the user chose to open.
 */
class OpenUrlEvent(val url: String) : Event
