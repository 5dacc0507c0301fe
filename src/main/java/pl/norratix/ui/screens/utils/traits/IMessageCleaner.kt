/*
 * Deletes messages from Realm through DataWriter, either one by id or every read one from a
 * sender. f runs only on a successful write, and Realm closes on return.
 */
package pl.norratix.ui.screens.utils.traits

import pl.norratix.extensions.realmInstance
import pl.norratix.model.DataWriter

class IMessageCleaner : MessageCleaner {
    override fun removeMessage(messageId: String, f: () -> Unit) {
        return realmInstance().use {
            DataWriter.removeMessage(it, messageId) {
                success { f() }
                failure { }
            }
        }
    }

    override fun removeReadMessages(senderId: String, f: () -> Unit) {
        return realmInstance().use {
            DataWriter.removeReadMessages(it, senderId) {
                success { f() }
            }
        }
    }
}
