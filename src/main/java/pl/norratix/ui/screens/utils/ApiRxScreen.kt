/*
 * Base screen for code that calls the Api and reacts to app-wide Rx events. Every subscription
 * made here, whether from apiCall, connectivity watching or the event bus, is passed to
 * autoUnsubscribe. On subscribe, it listens on RxBus for NewTermsAvailableEvent. For each such
 * event, it fetches the terms, stores their start date and navigates to NewTermsScreen. It may
 * also show a one-time dialog about the coming change. Subclasses supply api.
 */
package pl.norratix.ui.screens.utils

import android.content.Context
import android.net.NetworkInfo
import android.util.Log
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import com.wealthfront.magellan.ScreenView

import org.joda.time.format.ISODateTimeFormat

import pl.norratix.RxBus
import pl.norratix.network.Api
import pl.norratix.prefs.AppPreferences
import pl.norratix.rx.NewTermsAvailableEvent
import pl.norratix.rx.defaultSubscriptionOnUiThread
import pl.norratix.ui.screens.InfoLockScreen
import pl.norratix.ui.screens.NewTermsScreen
import pl.norratix.ui.screens.SplashScreen

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

abstract class ApiRxScreen<V> : InfoLockScreen<V>() where V : ViewGroup, V : ScreenView<*> {

    /**
     * The lambda gets the subclass's api and must return the subscription it starts, so that
     * subscription can be registered.
     */
    protected fun apiCall(f: (Api) -> Subscription) {
        autoUnsubscribe(f(api))
    }

    /**
     * Connectivity is watched on the io scheduler and delivered on the main thread. The empty
     * error handler drops failures, and any state other than CONNECTED reports false.
     */
    protected fun observeNetworkConnectivity(ctx: Context, cb: (Boolean) -> Unit) {
        autoUnsubscribe(ReactiveNetwork.observeNetworkConnectivity(ctx)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    cb(it.state == NetworkInfo.State.CONNECTED)
                }, {}))
    }

    override fun onSubscribe(context: Context) {
        super.onSubscribe(context)
        // Events are matched by exact class, so subclasses of NewTermsAvailableEvent are ignored.
        autoUnsubscribe(RxBus.busSubject
                .filter { it.javaClass == NewTermsAvailableEvent::class.java }
                .map { it as NewTermsAvailableEvent }
                .subscribe({
                    autoUnsubscribe(api.getTerms().defaultSubscriptionOnUiThread {
                        next {
                            // The date is stored before navigating, so later screens that do not
                            // set lastTermsDialog will show the info dialog on their next
                            // subscribe.
                            AppPreferences.termsApplyFrom = it.termsApplyFrom
                            navigator.goTo(NewTermsScreen())
                        }
                    })
                }, { if (it is Exception) Log.e("RxBus", it.toString()) }))

        // Inform once about an upcoming terms change, except on the splash and terms screens
        if (AppPreferences.termsApplyFrom.length > 0 &&
                AppPreferences.lastTermsDialog != AppPreferences.termsApplyFrom &&
                this !is SplashScreen && this !is NewTermsScreen) {
            showNewTermsInfoDialog()
        }
    }

    abstract var api: Api

    private fun showNewTermsInfoDialog() {
        showDialog {
            AlertDialog.Builder(activity).run {
                setTitle("Nowy regulamin")
                // termsApplyFrom must parse as an ISO date-time here, and only its local date is
                // shown.
                setMessage("${ISODateTimeFormat.dateTime().parseDateTime(AppPreferences.termsApplyFrom).toLocalDate()} " +
                        "następi zmiana regulaminu.")
                // Recording the shown date keeps the onSubscribe condition false until
                // termsApplyFrom changes.
                setPositiveButton("OK", { dialog, w ->
                    AppPreferences.lastTermsDialog = AppPreferences.termsApplyFrom
                    dialog.dismiss()
                })
                create()
            }
        }
    }
}
