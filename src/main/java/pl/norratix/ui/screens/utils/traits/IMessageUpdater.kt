/*
 * Fetches the newest messages from the Api, wraps the general and direct lists in MessageLists
 * keyed by the search params' to value, and has the MessageReceiver persist both.
 */
package pl.norratix.ui.screens.utils.traits

import pl.norratix.model.MessageList
import pl.norratix.network.Api
import pl.norratix.rx.ChatMessagesRefreshedEvent
import pl.norratix.rx.MessagesRefreshedEvent
import pl.norratix.rx.defaultSubscriptionOnUiThread

open class IMessageUpdater : MessageUpdater {

    override fun getMessages(api: Api, messageReceiver: MessageReceiver, termsUpdater: TermsUpdater) {
        api.getNewestMessages()
                .defaultSubscriptionOnUiThread {
                    next {
                        val generalMessages = MessageList(it.messageSearchParams.to, it.generalMessages)
                        val privateMessages = MessageList(it.messageSearchParams.to, it.directMessages)
                        // Refresh events are posted from the persist callback, so listeners reload
                        // after storage finishes.
                        messageReceiver.persistMessages(generalMessages, privateMessages) {
                            MessagesRefreshedEvent.post()
                            ChatMessagesRefreshedEvent.post()
                        }
                    }
                    // On a legal-reasons refusal, termsUpdater fetches the terms and no messages
                    // are stored.
                    unavailableForLegalReasons { termsUpdater.updateTerms(api) }
                }
    }

}
