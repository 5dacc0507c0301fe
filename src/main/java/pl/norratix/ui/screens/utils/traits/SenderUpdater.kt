/*
 * Declares setting the dual-communication flag for the sender with a given id.
 */
package pl.norratix.ui.screens.utils.traits

interface SenderUpdater {
    fun setDualCommunication(senderId: String, value: Boolean)
}
