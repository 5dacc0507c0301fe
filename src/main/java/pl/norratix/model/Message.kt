/*
 * Message as received from the network, holding its timestamp as ISO text plus optional
 * coordinates, attachments and poll reference.
 */
package pl.norratix.model

import pl.norratix.network.Service

data class Message(
    val id: String,
    val senderId: String,
    val message: String?,
    val requestedRealization: String,
    val attachments: List<Attachment>?,
    val lat: Float?,
    val lng: Float?,
    val services: List<Service>,
    val fromUser: Boolean? = false,
    val pollHashId: String? = null
)
