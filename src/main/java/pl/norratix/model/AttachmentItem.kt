/*
 * Immutable attachment view with a non-null url and a decoded Type.
 */
package pl.norratix.model

data class AttachmentItem(
        val name: String,
        val type: Type,
        val url: String,
        val size: Long)
