package pl.norratix.rx

import pl.norratix.RxBus

/**
 * Something posted on the RxBus; listeners register for its exact class.
 */
interface Event {
    fun post() = RxBus.post(this)
}
