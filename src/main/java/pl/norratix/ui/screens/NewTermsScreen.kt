/*
 * Shows a terms-acceptance screen. Accepting calls api.acceptTerms; on completion it clears
 * AppPreferences.termsApplyFrom and replaces this screen with MainScreen, and on error it shows a
 * Polish toast. Rejecting finishes the whole activity, and handleBack returns false.
 */
package pl.norratix.ui.screens

import android.content.Context
import javax.inject.Inject
import pl.norratix.extensions.appComponent
import pl.norratix.extensions.toast
import pl.norratix.network.Api
import pl.norratix.prefs.AppPreferences
import pl.norratix.rx.viewSubscriptionOnUiThread
import pl.norratix.ui.screens.utils.ApiRxScreen
import pl.norratix.ui.screens.view.NewTermsView

class NewTermsScreen : ApiRxScreen<NewTermsView>() {

  @Inject
  override lateinit var api: Api

  override fun createView(context: Context?): NewTermsView {
    // Injection runs here, when the view is created, so api is set before any click handler can
    // use it.
    activity.appComponent().inject(this)
    return NewTermsView(context!!)
  }

  fun onAcceptClick() {
    autoUnsubscribe(
      api.acceptTerms().viewSubscriptionOnUiThread(
        view
      ) {
        // The preference is reset before navigating, so the new screen starts with termsApplyFrom
        // already cleared.
        complete {
          AppPreferences.termsApplyFrom = ""
          navigator.replace(MainScreen())
        }
        error {
          this@NewTermsScreen.toast(
            "Nie udało się zaakceptować regulaminu. Spróbuj ponownie później."
          )
        }
      }
    )
  }

  fun onRejectClick() {
    activity.finish()
  }

  override fun handleBack(): Boolean {
    return false
  }
}
