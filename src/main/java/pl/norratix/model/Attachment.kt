/*
 * Immutable attachment record whose url, title and name may be null.
 */
package pl.norratix.model

data class Attachment(
        val type: Int,
        val url: String?,
        val size: Long,
        val title: String?,
        val name: String?)
