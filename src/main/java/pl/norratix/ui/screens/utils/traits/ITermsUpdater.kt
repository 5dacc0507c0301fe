package pl.norratix.ui.screens.utils.traits

import pl.norratix.network.Api
import pl.norratix.prefs.AppPreferences
import pl.norratix.rx.NewTermsAvailableEvent
import pl.norratix.rx.defaultSubscriptionOnUiThread

open class ITermsUpdater : TermsUpdater {

    override fun updateTerms(api: Api) {
        api.getTerms()
                .defaultSubscriptionOnUiThread {
                    next { response ->
                        AppPreferences.termsApplyFrom = response.termsApplyFrom
                        // Called on a 451: the terms are in force, so the shown screen opens them.
                        NewTermsAvailableEvent.post()
                    }
                    // Failures are ignored; the stored termsApplyFrom keeps its previous value.
                    error { }
                }
    }

}
