/*
 * Converts incoming messages into Realm models and saves them through DataWriter, reporting the
 * outcome to a Boolean callback. General messages go through MessageMapper and direct messages
 * through ChatMessageMapper. DataWriter.saveMessages takes general then direct lists, so the
 * single-message methods pass an empty list for the other kind. Each call opens its own Realm
 * instance and closes it after the use block, and bulk persistence also advances
 * SendersPreferences.messagesSince after a successful save.
 */
package pl.norratix.ui.screens.utils.traits

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import pl.norratix.extensions.realmInstance
import pl.norratix.model.ChatMessageMapper
import pl.norratix.model.DataWriter
import pl.norratix.model.Message
import pl.norratix.model.MessageList
import pl.norratix.model.MessageMapper
import pl.norratix.prefs.SendersPreferences

/**
 * Realm backed implementation of [MessageReceiver]
 */
class IMessageReceiver : MessageReceiver, AnkoLogger {

    override fun persistGeneralMessage(msg: Message, cb: (saved: Boolean) -> Unit) =
        realmInstance().use { realm ->

            val msgs = MessageMapper().toRealm(listOf(msg))

            DataWriter.saveMessages(realm, msgs, emptyList())
            {
                success {
                    cb(true)
                }
                failure {
                    cb(false)
                    info { "save messages error" }
                }
            }
        }

    override fun persistDirectMessage(msg: Message, cb: (saved: Boolean) -> Unit) =
        realmInstance().use { realm ->

            val msgs = ChatMessageMapper().toRealm(listOf(msg))

            DataWriter.saveMessages(realm, emptyList(), msgs)
            {
                success {
                    cb(true)
                }
                failure {
                    cb(false)
                    info { "save messages error" }
                }
            }
        }

    override fun persistMessages(
        generalMessages: MessageList?,
        directMessages: MessageList?,
        cb: (persisted: Boolean) -> Unit
    ) {
        info { "persist messages" }

        realmInstance().use { realm ->

            val generalToSave = MessageMapper().toRealm(generalMessages?.messages ?: emptyList())
            // A null MessageList maps to an empty list, so either argument may be null; with both
            // null, saveMessages still runs with two empty lists.
            val directToSave = ChatMessageMapper().toRealm(directMessages?.messages ?: emptyList())

            info { "general to save ${generalToSave.size} direct to save ${directToSave.size}" }

            DataWriter.saveMessages(realm, generalToSave, directToSave) {

                success {
                    // When both lists are given, the general list's messages_till wins, because
                    // apply returns its non-null receiver and ends the elvis chain; the direct
                    // list is consulted only when the general one is null.
                    info { "saved ${it.count()} messages" }
                    // messages_till of the fetched list is the date the next fetch starts from
                    generalMessages?.apply { SendersPreferences.messagesSince = messages_till }
                        ?: directMessages?.apply { SendersPreferences.messagesSince = messages_till }
                        ?: let {
                            // With neither list present, messagesSince is reassigned its current
                            // value, leaving the stored date unchanged.
                            SendersPreferences.messagesSince = SendersPreferences.messagesSince
                        }
                    cb(true)
                }

                failure {
                    cb(false)
                    info { "save messages error" }
                }
            }
        }
    }
}
