/*
 * Reply to register, giving the user id and its list of senders.
 */
package pl.norratix.network

data class RegisterResponse(
    val userId: String,
    val senderGroups: List<Sender>
)
