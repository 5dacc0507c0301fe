/*
 * Reply that holds a nullable number verification hash id.
 */
package pl.norratix.network

data class ResendResponse(
    val numberVerificationHashId: String?
)
