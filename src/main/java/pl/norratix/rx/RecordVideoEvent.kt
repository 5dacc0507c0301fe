/*
 * An Event implementation that holds only the senderId string it was constructed with.
 */
package pl.norratix.rx

class RecordVideoEvent(val senderId: String) : Event
