package pl.norratix.ui.adapter

/**
 * A calendar day that chat messages are grouped by; month is 1-12.
 */
data class MessageDate(val year: Int, val month: Int, val day: Int)
