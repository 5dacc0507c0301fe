/*
 * Immutable attachment entry holding a file name, local path and source URL.
 */
package pl.norratix.model

data class SyncedAttachmentItem (
    val filename: String,
    val path: String,
    val url: String
)
