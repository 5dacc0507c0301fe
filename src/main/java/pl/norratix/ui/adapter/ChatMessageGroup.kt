/*
 * Pairs one message date with the chat messages grouped under it.
 */
package pl.norratix.ui.adapter

import pl.norratix.model.ChatMessageItem

data class ChatMessageGroup(val date: MessageDate, val messages: List<ChatMessageItem>)
