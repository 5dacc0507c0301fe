/*
 * Writes the sender's dual-communication flag through DataWriter in a Realm that use closes
 * afterwards.
 */
package pl.norratix.ui.screens.utils.traits

import pl.norratix.extensions.realmInstance
import pl.norratix.model.DataWriter

class ISenderUpdater : SenderUpdater {
    override fun setDualCommunication(senderId: String, value: Boolean) {
        realmInstance().use {
            DataWriter.setDualCommunication(it, senderId, value)
        }
    }
}
