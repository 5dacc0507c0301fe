package pl.norratix.rx

/**
 * Event carrying the senderId of whoever asked to pick a picture from the gallery.
 */
class GetPictureEvent(val senderId: String) : Event
