/*
 * Connects a HolidayBreakView option row and a HolidayBreakPickerView calendar to a
 * SettingsScreen. The row displays the given state, opens the calendar when clicked, and reports a
 * disabled state when its break is cancelled. The picker reports an enabled state with the chosen
 * dates on accept and hides itself on both accept and cancel. Views of other types are skipped
 * without notice by the safe casts.
 */
package pl.norratix.ui

import android.view.View
import android.view.ViewGroup
import org.jetbrains.anko.AnkoLogger
import pl.norratix.extensions.hide
import pl.norratix.extensions.show
import pl.norratix.ui.component.HolidayBreakPickerView
import pl.norratix.ui.component.HolidayBreakView
import pl.norratix.ui.screens.SettingsScreen
import pl.norratix.utils.holiday.HolidayViewState

class PlkHolidayBreakViewManager : HolidayBreakViewManager, AnkoLogger {

    override fun initializeView(screen: SettingsScreen,
                                holidayBreakView: View, calendarContainer: ViewGroup,
                                state: HolidayViewState) {
        setupOptionView(holidayBreakView, screen, calendarContainer, state)
        setupPicker(calendarContainer, screen)
    }

    override fun updateView(holidayBreakView: View, state: HolidayViewState) {
        (holidayBreakView as? HolidayBreakView)?.state = state
    }

    private fun setupPicker(calendarContainer: ViewGroup, screen: SettingsScreen) {
        (calendarContainer as? HolidayBreakPickerView)?.run {
            accept { startDate, endDate ->
                if (startDate <= endDate) {
                    screen.holidayBreakStateChanged(HolidayViewState(true, startDate, endDate))
                }
                hide()
            }
            cancel {
                hide()
            }
        }
    }

    private fun setupOptionView(holidayBreakView: View, screen: SettingsScreen, calendarContainer:
    ViewGroup, state: HolidayViewState) {
        (holidayBreakView as? HolidayBreakView)?.run {
            this.state = state
            cancelBreak {
                screen.holidayBreakStateChanged(HolidayViewState(false))
            }
            setOnClickListener {
                calendarContainer.show()
            }
        }
    }
}
