/*
 * Caches the break start time read at construction; an assignment is persisted by update before
 * the cache changes.
 */
package pl.norratix.delegates

import pl.norratix.prefs.AppPreferences

internal class HolidaysBreakStart : Property<Long>() {
    private var value = AppPreferences.holidayBreakStart
    override fun getValue() = value
    override fun setValue(value: Long) {
        this.value = value
    }

    override fun update(value: Long) {
        // A start of 0 clears the holiday-break flag too.
        if(value == 0L) {
            AppPreferences.holidayBreak = false
        }
        AppPreferences.holidayBreakStart = value
    }
}
