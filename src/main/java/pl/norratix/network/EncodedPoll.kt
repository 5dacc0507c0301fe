/*
 * Poll payload returned by getPoll, kept as one raw nullable string in data.
 */
package pl.norratix.network

data class EncodedPoll(
    val data: String?
)
