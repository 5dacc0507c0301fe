/*
 * Turns a command string into one of a fixed set of enum values, and falls back to UNKNOWN for
 * anything it does not match.
 */
package pl.norratix

enum class Command(val value: String) {
    MESSAGE_GENERAL(value = "MESSAGE_GENERAL"),
    MESSAGE_DIRECT(value = "MESSAGE_DIRECT"),
    TERMS_WILL_CHANGE(value = "TERMS_WILL_CHANGE"),
    SENDERS_CHANGED(value = "SENDERS_CHANGED"),
    SENDER_DUAL_COMMUNICATION_CHANGED(value = "SENDER_DUAL_COMMUNICATION_CHANGED"),
    UNKNOWN(value = "");

    companion object {
        /**
         * Matches value exactly and with case, so null or "message_general" gives UNKNOWN.
         */
        fun fromString(s: String?): Command = values().firstOrNull { it.value == s } ?: UNKNOWN
    }
}
