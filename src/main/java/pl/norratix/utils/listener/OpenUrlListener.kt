/*
 * Subscribes to OpenUrlEvent on RxBus and, while the activity still exists, hides the keyboard and
 * opens a WebViewScreen for the event's url.
 */
package pl.norratix.utils.listener

import pl.norratix.RxBus
import pl.norratix.activity.MainActivity
import pl.norratix.extensions.hideSoftKeyboard
import pl.norratix.rx.OpenUrlEvent
import pl.norratix.ui.screens.WebViewScreen
import rx.Subscription

class OpenUrlListener(activity: MainActivity) : BaseEventListener(activity) {

    override fun createSubscription(): Subscription = RxBus.register<OpenUrlEvent> {
        // Read here because the inner it shadows the event.
        val url = it.url
        activityRef.get()?.let {
            it.hideSoftKeyboard()
            it.navigator.goTo(WebViewScreen(url))
        }
    }
}
