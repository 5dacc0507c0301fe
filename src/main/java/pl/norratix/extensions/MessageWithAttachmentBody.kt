/*
 * Holds a message payload with attachment metadata, which Gson serializes to JSON using the
 * property names as keys.
 */
package pl.norratix.extensions

import com.google.gson.Gson

data class MessageWithAttachmentBody(
        val attachment_ext: String,
        val attachment_type: Int,
        val body: String,
        val size: Long
) {
    fun asJson(): String {
        return Gson().toJson(this)
    }
}
