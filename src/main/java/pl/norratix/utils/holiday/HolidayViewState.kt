/*
 * Holds an on/off flag plus start and end values, which default to zero.
 */
package pl.norratix.utils.holiday

data class HolidayViewState(val isTurnedOn: Boolean, val start: Long = 0, val end: Long = 0)
