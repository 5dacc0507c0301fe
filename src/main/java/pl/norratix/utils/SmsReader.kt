/*
 * Injectable Subscription whose callback registration and unsubscribe have empty bodies;
 * isUnsubscribed always returns true.
 */
package pl.norratix.utils

import javax.inject.Inject
import rx.Subscription

class SmsReader @Inject constructor() : Subscription {

    fun codeReceived(f: (String) -> Unit) {
    }

    override fun unsubscribe() {
    }

    override fun isUnsubscribed() = true;
}
