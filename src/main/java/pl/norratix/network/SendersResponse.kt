/*
 * Reply to the senders endpoint, wrapping the list of senders.
 */
package pl.norratix.network

data class SendersResponse(
    val senders: List<Sender>
)
