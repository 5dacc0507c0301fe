/*
 * Each factory call builds a new delegate, and most of them cache the preference read at
 * construction, so two properties bound to one preference can drift apart.
 */
package pl.norratix.delegates

import kotlin.properties.ReadWriteProperty

object AppDelegates {

    // global vars
    fun intro(): ReadWriteProperty<Any?, Boolean> = IntroProperty()
    fun numberConfirmed(): ReadWriteProperty<Any?, Boolean> = NumberConfirmedProperty()
    fun selectedSender(): ReadWriteProperty<Any?, String> = SelectedSenderProperty()
    fun holidayBreak(): ReadWriteProperty<Any?, Boolean> = HolidayBreakProperty()
    fun holidaysStart(): ReadWriteProperty<Any?, Long> = HolidaysBreakStart()
    fun holidaysEnd(): ReadWriteProperty<Any?, Long> = HolidaysBreakEnd()
    fun notificationsSound(): ReadWriteProperty<Any?, Boolean> = NotificationsSoundProperty()

    // helpers
    fun <T> notNullSingleValue(onNullAssign: () -> Unit) = NotNullSingleValueVar<T>(onNullAssign)
}
