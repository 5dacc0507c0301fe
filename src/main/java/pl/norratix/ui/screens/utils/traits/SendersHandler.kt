/*
 * Declares storing network Sender objects, configuring the outcome through a WriterResult receiver
 * lambda.
 */
package pl.norratix.ui.screens.utils.traits

import pl.norratix.model.WriterResult
import pl.norratix.network.Sender

interface SendersHandler {
    fun persistSenders(senders: List<Sender>, init: WriterResult.() -> Unit)
}
