/*
 * Event bus: post pushes any object into one shared subject, and register delivers only
 * later-posted events of type T to a handler until the returned Subscription is unsubscribed.
 */
package pl.norratix

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

object RxBus : AnkoLogger {

    val busSubject =
            SerializedSubject<Any, Any>(PublishSubject.create())

    inline fun <reified T> register(crossinline onNext: (T) -> Unit): Subscription {
        // Matches the exact runtime class, so a subclass instance is not delivered to a handler
        // registered for its supertype.
        return busSubject.filter { event -> event.javaClass == T::class.java }
                .map { event -> event as T }
                .subscribe(
                        { eventObject -> onNext(eventObject) },
                        { throwable ->
                            if (throwable is Exception) {
                                error { throwable.toString() }
                            }
                        }
                )
    }


    fun post(event: Any) {
        busSubject.onNext(event)
    }
}
