/*
 * Immutable sender summary: id, display name, logo URL and a dual-communication flag.
 */
package pl.norratix.model

data class SenderBasicData (
        val id: String,
        val name: String,
        val logoUrl: String,
        val hasDualCommunication: Boolean
)
