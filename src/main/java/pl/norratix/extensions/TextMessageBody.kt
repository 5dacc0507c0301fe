package pl.norratix.extensions

import com.google.gson.Gson

/**
 * The text part of a sent message, like MessageWithAttachmentBody without the attachment fields.
 */
data class TextMessageBody(val body: String) {
    fun asJson(): String {
        return Gson().toJson(this)
    }
}
