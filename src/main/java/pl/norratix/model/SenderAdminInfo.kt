/*
 * Holds a sender's id, name and admin info text.
 */
package pl.norratix.model

data class SenderAdminInfo(val id: String, val name: String, val adminInfo: String)
