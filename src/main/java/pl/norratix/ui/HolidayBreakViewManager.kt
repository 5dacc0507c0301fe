/*
 * Contract for wiring a holiday-break option view and its calendar picker to a settings screen,
 * and for refreshing that view from a new state.
 */
package pl.norratix.ui

import android.view.View
import android.view.ViewGroup
import pl.norratix.ui.screens.SettingsScreen
import pl.norratix.utils.holiday.HolidayViewState

interface HolidayBreakViewManager {

	fun initializeView(screen: SettingsScreen, holidayBreakView: View,
			   calendarContainer: ViewGroup, state: HolidayViewState)

	fun updateView(holidayBreakView: View, state: HolidayViewState)
}
