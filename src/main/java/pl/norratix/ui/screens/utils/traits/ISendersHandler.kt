/*
 * Maps network senders to Realm objects, then saves them through DataWriter in a Realm that use
 * closes; init is passed along.
 */
package pl.norratix.ui.screens.utils.traits

import pl.norratix.extensions.realmInstance
import pl.norratix.model.DataWriter
import pl.norratix.model.SenderMapper
import pl.norratix.model.WriterResult
import pl.norratix.network.Sender

class ISendersHandler : SendersHandler {
    override fun persistSenders(senders: List<Sender>, init: WriterResult.() -> Unit) {
        val realmSenders = SenderMapper().toRealm(senders)
        realmInstance().use {
            DataWriter.saveSenders(it, realmSenders, init)
        }
    }
}
