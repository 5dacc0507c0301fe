/*
 * Declares storing one direct or general message, or optional lists of both, each reporting a
 * Boolean status through an optional callback.
 */
package pl.norratix.ui.screens.utils.traits

import pl.norratix.model.Message
import pl.norratix.model.MessageList

interface MessageReceiver {
    fun persistDirectMessage(msg: Message, cb: (status: Boolean) -> Unit = {})
    fun persistGeneralMessage(msg: Message, cb: (status: Boolean) -> Unit = {})
    fun persistMessages(generalMessages: MessageList? = null, directMessages: MessageList? = null, cb: (status: Boolean) -> Unit = {})
}
