/*
 * Shows the settings screen, forwarding the about, admin info and delete clicks to the owning
 * screen. The holiday break section is handled by the injected HolidayBreakViewManager.
 * initHolidayBreak passes the manager the screen, the holiday view, the calendar container and the
 * initial state. Later updates pass only the holiday view and the new state.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.wealthfront.magellan.BaseScreenView
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import pl.norratix.infolock.R
import pl.norratix.ui.HolidayBreakViewManager
import pl.norratix.ui.LoadingView
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.screens.SettingsScreen
import pl.norratix.utils.holiday.HolidayViewState

class SettingsView(
        ctx: Context,
        private val viewManager: HolidayBreakViewManager
) : BaseScreenView<SettingsScreen>(ctx), ToolbarManager, LoadingView, AnkoLogger {

    override val progressBar by lazy { findViewById<View>(R.id.progress_bar) }
    override val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    private val about by lazy { findViewById<View>(R.id.settings_about) }
    private val adminInfo by lazy { findViewById<View>(R.id.settings_admin_info) }
    private val holidayBreak by lazy { findViewById<View>(R.id.settings_holiday_break) }
    private val deleteNumber by lazy { findViewById<TextView>(R.id.settings_delete_number) }
    private val calendarContainer by lazy { findViewById<ViewGroup>(R.id.calendar_container) }

    init {
        // The layouts must be inflated before the click wiring below triggers the lazy lookups.
        inflate(ctx, R.layout.screen_settings, this)
        inflate(ctx, R.layout.progress_bar, this)

        about.setOnClickListener { screen.onAboutClick() }
        adminInfo.setOnClickListener { screen.onAdminInfoClick() }
        deleteNumber.setOnClickListener { screen.onDeleteClick() }
    }

    fun initHolidayBreak(state: HolidayViewState) {
        viewManager.initializeView(
                screen,
                holidayBreak,
                calendarContainer,
                state
        )
    }

    fun updateHolidayBreakView(state: HolidayViewState) {
        // Logs each incoming state through AnkoLogger before it is passed to the manager.
        info("update view: $state")
        viewManager.updateView(holidayBreak, state)
    }
}
