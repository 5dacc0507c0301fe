/*
 * A base screen that listens on RxBus for keyboard show and hide events and forwards them to the
 * abstract onShowKeyboard and onHideKeyboard. Both subscriptions are passed to autoUnsubscribe.
 */
package pl.norratix.ui.screens.utils

import android.content.Context
import android.util.Log
import android.view.ViewGroup

import com.wealthfront.magellan.ScreenView

import pl.norratix.RxBus
import pl.norratix.rx.HideKeyboardEvent
import pl.norratix.rx.ShowKeyboardEvent

abstract class KeyboardAwareScreen<V> : ApiRxScreen<V>() where V : ViewGroup, V : ScreenView<*> {

    override fun onSubscribe(context: Context) {
        autoUnsubscribe(RxBus.busSubject
                .filter { it.javaClass == ShowKeyboardEvent::class.java }
                .map{ it as ShowKeyboardEvent }
                .subscribe({ onShowKeyboard() }, { if (it is Exception) Log.e("RxBus", it.toString()) }))

        autoUnsubscribe(RxBus.busSubject
                .filter { it.javaClass == HideKeyboardEvent::class.java }
                .map { it as HideKeyboardEvent }
                .subscribe({ onHideKeyboard() }, { if (it is Exception) Log.e("RxBus", it.toString()) }))
    }

    /**
     * Runs once for each ShowKeyboardEvent whose class matches exactly; errors on the bus are only
     * logged.
     */
    abstract fun onShowKeyboard()

    abstract fun onHideKeyboard()
}
