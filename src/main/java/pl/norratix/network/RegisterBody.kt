/*
 * Body for register, pairing the phone number with an integer code and a token.
 */
package pl.norratix.network

data class RegisterBody(
    val phoneNumber: String,
    val code: Int,
    val token: String
)
