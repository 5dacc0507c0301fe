/*
 * Collects a phone number and a terms checkbox and validates both, then asks the API to generate a
 * code for the number and moves to ConfirmNumberScreen on success. Dependencies are injected in
 * createView, so they are ready before onSubscribe uses them to check SMS permission and set the
 * terms label. The keyboard callbacks hide the header while the keyboard is open and show it again
 * when the keyboard closes.
 */
package pl.norratix.ui.screens

import android.content.Context
import javax.inject.Inject
import org.jetbrains.anko.AnkoLogger
import pl.norratix.TermsAndConditionProvider
import pl.norratix.extensions.appComponent
import pl.norratix.extensions.hideKeyboard
import pl.norratix.network.Api
import pl.norratix.network.ValidateNumberBody
import pl.norratix.rx.viewSubscriptionOnUiThread
import pl.norratix.ui.screens.utils.KeyboardAwareScreen
import pl.norratix.ui.screens.view.AddNumberView
import pl.norratix.utils.SmsPermissionChecker
import pl.norratix.utils.validator.PhoneNumberValidator
import pl.norratix.utils.validator.TermsValidator
import pl.norratix.extensions.toast

class AddNumberScreen : KeyboardAwareScreen<AddNumberView>(), AnkoLogger {

    @Inject
    override lateinit var api: Api

    @Inject
    lateinit var smsPermissionChecker: SmsPermissionChecker

    @Inject
    lateinit var termsAndConditionProvider: TermsAndConditionProvider

    override fun createView(context: Context?): AddNumberView {
        // Injection must happen before onSubscribe reads the lateinit fields, which would throw if
        // they were still unset.
        context!!.appComponent().inject(this)
        return AddNumberView(context)
    }

    override fun onSubscribe(context: Context) {
        super.onSubscribe(context)
        smsPermissionChecker.checkPermission(activity)

        view?.setupTermsCheckbox(termsAndConditionProvider.getTermsAndConditionLabel())
    }

    fun validateForm(number: String, isTermCheck: Boolean) {
        view.hideKeyboard()
        val isNumberCorrect = PhoneNumberValidator.validate(number)
        val isTermsCorrect = TermsValidator.validate(isTermCheck)
        with(view) {
            // The number error is set on every submit, so an earlier error clears once the number
            // is valid.
            errorShown = !isNumberCorrect
        }
        // An unchecked box stops here even with a valid number, but the number error above has
        // already been updated.
        if (!isTermsCorrect) {
            view.showTermsError()
            return
        }
        // isTermsCorrect is always true at this point, so the number alone decides.
        if (isTermsCorrect && isNumberCorrect) {
            registerNumber(number)
        }
    }

    override fun onShowKeyboard() {
        view.headerShown = false
    }

    override fun onHideKeyboard() {
        view.headerShown = true
    }

    private fun registerNumber(number: String) {
        autoUnsubscribe(api.generateCode(ValidateNumberBody(number))
                .viewSubscriptionOnUiThread(view) {
                    // The same number is passed on to the confirmation screen.
                    next { navigator.goTo(ConfirmNumberScreen(number)) }
                    error {
                        // A failure only shows a toast, and the user stays on this screen to try
                        // again.
                        view.toast("Error $it")
                    }
                })
    }
}
