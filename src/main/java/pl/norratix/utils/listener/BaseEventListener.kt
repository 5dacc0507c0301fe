/*
 * Keeps one subscription from createSubscription between register and unregister, with the
 * activity held only weakly.
 */
package pl.norratix.utils.listener

import java.lang.ref.WeakReference
import pl.norratix.activity.MainActivity
import rx.Subscription

abstract class BaseEventListener(activity: MainActivity) : EventListener {

    /**
     * Weak so that a listener does not keep the activity alive.
     */
    override val activityRef = WeakReference(activity)

    private var sub: Subscription? = null

    override fun register() {
        sub = createSubscription()
    }

    override fun unregister() {
        sub?.unsubscribe()
    }

    abstract fun createSubscription(): Subscription
}
