/*
 * Caches the break end time read at construction; an assignment persists it through update, then
 * refreshes the cache.
 */
package pl.norratix.delegates

import pl.norratix.prefs.AppPreferences

internal class HolidaysBreakEnd : Property<Long>() {
    private var value = AppPreferences.holidayBreakEnd
    override fun getValue() = value
    override fun setValue(value: Long) {
        this.value = value
    }

    override fun update(value: Long) {
        // A zero end time also switches the holiday break off.
        if(value == 0L) {
            AppPreferences.holidayBreak = false
        }
        AppPreferences.holidayBreakEnd = value
    }
}
