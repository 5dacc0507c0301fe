/*
 * Marks chat messages as read through DataWriter, opening a Realm instance for each call and
 * closing it when the use block ends; marking by sender reports completion through onSuccess,
 * while marking one message only logs.
 */
package pl.norratix.ui.screens.utils.traits

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import pl.norratix.extensions.realmInstance
import pl.norratix.model.DataWriter

/**
 * Realm backed implementation of [MessageReader]
 */
class IMessageReader : MessageReader, AnkoLogger {

    override fun markMessagesAsRead(senderId: String, onSuccess: () -> Unit) {
        realmInstance().use { realm ->
            DataWriter.markMessagesAsRead(realm, senderId)
            {
                // onSuccess is invoked only from this success branch; no failure handler is
                // registered, so a failed write never calls it.
                success {
                    info { "affected ${it.count()} rows" }
                    onSuccess()
                }
            }
        }
    }

    override fun markMessageAsRead(messageId: String) {
        realmInstance().use { realm ->
            DataWriter.markMessageAsRead(realm, messageId)
            {
                success {
                    info { "message mark as read" }
                }
            }
        }
    }

}
