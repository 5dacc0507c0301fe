/*
 * Confirms a phone number with an SMS code and then routes the user by the sender groups the
 * server returns. An SMS reader fills in the code, and confirmNumber validates it and disables
 * input. After 250 ms it gets a Firebase instance-id token, stores it and registers number, code
 * and token through api.register. A response with no senders leads to NoSendersScreen; otherwise
 * the senders are persisted, the first is selected and ConfirmSendersScreen opens, both with the
 * back stack cleared. Any failure re-enables input and shows an error.
 */
package pl.norratix.ui.screens

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.google.firebase.iid.FirebaseInstanceId
import com.wealthfront.magellan.NavigationType
import com.wealthfront.magellan.Navigator
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.ScreenView
import javax.inject.Inject
import pl.norratix.extensions.appComponent
import pl.norratix.extensions.toast
import pl.norratix.network.Api
import pl.norratix.network.RegisterBody
import pl.norratix.network.Sender
import pl.norratix.network.ValidateNumberBody
import pl.norratix.prefs.AppPreferences
import pl.norratix.prefs.SendersPreferences
import pl.norratix.rx.viewSubscriptionOnUiThread
import pl.norratix.ui.screens.utils.ApiRxScreen
import pl.norratix.ui.screens.utils.traits.NumberHandler
import pl.norratix.ui.screens.utils.traits.SendersHandler
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.ui.screens.view.ConfirmNumberView
import pl.norratix.utils.SmsReader
import pl.norratix.utils.validator.SmsCodeValidator
import retrofit2.adapter.rxjava.HttpException
import rx.Observable

class ConfirmNumberScreen(number: String) : ApiRxScreen<ConfirmNumberView>(),
        NumberHandler by Traits.numberHandler(number),
        SendersHandler by Traits.sendersHandler() {

    /**
     * Filled by the inject call in createView, so methods that use api or smsReader before the
     * view is created throw on the uninitialized lateinit.
     */
    @Inject override lateinit var api: Api
    @Inject lateinit var smsReader: SmsReader

    override fun createView(context: Context): ConfirmNumberView {
        context.appComponent().inject(this)
        val view = ConfirmNumberView(context)
        view.number = numberToDisplay
        return view
    }

    override fun onSubscribe(context: Context) {
        super.onSubscribe(context)
        smsReader.apply {
            // view?. makes a code that arrives while no view is attached do nothing.
            codeReceived { code -> view?.code = code }
            autoUnsubscribe(this)
        }
    }

    fun onCorrectClick() {
        navigator.goBack()
    }

    fun confirmNumber(code: CharSequence) {
        // A rejected code is ignored silently: input stays enabled and no request is sent.
        if (!SmsCodeValidator.validate(code)) {
            return
        }

        // Input stays disabled until onConfirmNumberError re-enables it; on success the whole
        // screen is replaced instead.
        view.setInputEnabled(false)

        Handler(Looper.getMainLooper()).postDelayed({
            // toInt relies on the validator having accepted only text that parses as an Int.
            sendConfirmRequest(code.toString().toInt())
        }, 250)
    }

    fun onResendClick() {
        // The response body is ignored, so only failures give feedback.
        autoUnsubscribe(api.generateCode(ValidateNumberBody(number)).viewSubscriptionOnUiThread(view) {
            next { }

            error { exception ->
                when (exception) {
                    is HttpException -> handleHttpException(exception)
                    else -> view.toast("Sprawdź połączenie z Internetem")
                }
            }
        })
    }

    private fun sendConfirmRequest(code: Int) {
        // Turns the Firebase instance-id task into an Observable with one token; a failed task
        // becomes onError and ends in onConfirmNumberError.
        val observable = Observable.unsafeCreate<String> { subscriber ->
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    subscriber.onError(task.exception)
                    return@addOnCompleteListener
                }
                // A missing result yields an empty token, which is still stored and sent.
                val token = task.result?.token.orEmpty()
                // Saved before registration, so the token stays stored even when register fails.
                AppPreferences.token = token
                subscriber.onNext(token)
            }
        }.flatMap { token ->
            api.register(RegisterBody(
                    phoneNumber = number,
                    code = code,
                    token = token
            )).doOnNext {
                // Runs only when register emits, before the subscriber's next handler navigates
                // away.
                AppPreferences.apply {
                    wasNumberConfirmed = true
                    userId = it.userId
                }
            }
        }

        autoUnsubscribe(observable.viewSubscriptionOnUiThread(view) {
            next { onGetSendersResult(it.senderGroups) }
            error { onConfirmNumberError() }
        })
    }

    private fun onGetSendersResult(senders: List<Sender>) {
        if (senders.isEmpty()) {
            goToNoSendersScreen()
        } else {
            persistSenders(senders) {
                success {
                    // The first sender becomes the selected one; a null id in any sender throws
                    // here.
                    SendersPreferences.selectedSender = senders.first().id!!
                    val ids = senders.map { it.id!! }
                    goToConfirmationScreen(senderIds = ids)
                }
                // A persisting failure is reported the same way as a failed confirmation.
                failure { onConfirmNumberError() }
            }
        }
    }

    /**
     * Undoes the input lock from confirmNumber and marks the field with an error.
     */
    private fun onConfirmNumberError() {
        view.apply {
            setInputEnabled(true)
            setErrorShown(true)
        }

        view.toast("Nie udało się potwierdzić numeru.")
    }

    private fun handleHttpException(e: HttpException) {
        when (e.code()) {
            // HTTP 429 means too many requests and gets its own toast; every other status gets the
            // generic one.
            429 -> view.toast("Przekroczono ilość ponownych żądań")
            else -> view.toast("Nie udało się wysłać żądania")
        }
    }

    private fun goToConfirmationScreen(senderIds: List<String>) {
        navigator.clearAndGoTo(ConfirmSendersScreen(senderIds))
    }

    private fun goToNoSendersScreen() {
        navigator.clearAndGoTo(NoSendersScreen(numberToDisplay))
    }

    // Replaces the whole back stack with the given screen
    private fun <V> Navigator.clearAndGoTo(screen: Screen<V>) where V : ViewGroup, V : ScreenView<*> {
        navigate({ history ->
            history.clear()
            // The new screen becomes the only history entry, so going back cannot return to this
            // screen.
            history.addFirst(screen)
        }, NavigationType.GO)
    }
}
