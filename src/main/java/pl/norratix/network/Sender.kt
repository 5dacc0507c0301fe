/*
 * Sender entry from the senders endpoint. dualCommunicationEnabled defaults to true when it is
 * constructed in Kotlin without that argument.
 */
package pl.norratix.network

data class Sender(
    val id: String?,
    val name: String?,
    val services: List<Service>,
    val thumbnail: String?,
    val legalInfo: String?,
    val dualCommunicationEnabled: Boolean? = true
)
