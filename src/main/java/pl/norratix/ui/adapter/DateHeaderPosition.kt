/*
 * Pairs a message date with a position in the list.
 */
package pl.norratix.ui.adapter

data class DateHeaderPosition(val date: MessageDate, val position: Int)
