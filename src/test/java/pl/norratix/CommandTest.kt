/*
 * Checks that Command.fromString matches names exactly. Upper-case names give their constants,
 * while a lower-case spelling or null give UNKNOWN.
 */
package pl.norratix

import org.junit.Assert.assertEquals
import org.junit.Test

class CommandTest {

    @Test
    fun fromStringMatchesExactValuesAndMapsTheRestToUnknown() {
        assertEquals(Command.MESSAGE_DIRECT, Command.fromString("MESSAGE_DIRECT"))
        assertEquals(Command.SENDER_DUAL_COMMUNICATION_CHANGED, Command.fromString("SENDER_DUAL_COMMUNICATION_CHANGED"))
        assertEquals(Command.UNKNOWN, Command.fromString("message_direct"))
        assertEquals(Command.UNKNOWN, Command.fromString(null))
    }
}
