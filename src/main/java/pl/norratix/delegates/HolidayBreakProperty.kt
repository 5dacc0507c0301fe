/*
 * Keeps no cached copy: reads go straight to AppPreferences, and each assignment writes the flag
 * twice, through update and then setValue.
 */
package pl.norratix.delegates

import pl.norratix.prefs.AppPreferences

internal class HolidayBreakProperty : Property<Boolean>() {
    override fun getValue() = AppPreferences.holidayBreak
    override fun setValue(value: Boolean) {
        AppPreferences.holidayBreak = value
    }

    override fun update(value: Boolean) {
        AppPreferences.holidayBreak = value
    }
}
