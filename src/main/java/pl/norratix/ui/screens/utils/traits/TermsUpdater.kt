/*
 * Declares refreshing terms through a given Api.
 */
package pl.norratix.ui.screens.utils.traits

import pl.norratix.network.Api

interface TermsUpdater {
    fun updateTerms(api: Api)
}
