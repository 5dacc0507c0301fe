/*
 * Declares fetching messages via an Api, with a MessageReceiver and TermsUpdater supplied.
 */
package pl.norratix.ui.screens.utils.traits

import pl.norratix.network.Api

interface MessageUpdater {

    fun getMessages(api: Api, messageReceiver: MessageReceiver, termsUpdater: TermsUpdater)
}
