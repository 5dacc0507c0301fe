/*
 * Drives the settings screen: it builds the view, turns holiday-break toggles into start or stop
 * requests, opens the about and admin screens, and deletes the number. On subscribe it loads the
 * current holiday-break status into the view. Each toggle shows progress, and both the success and
 * error paths end loading and refresh the view. Deleting asks for confirmation, calls the API,
 * wipes local data and resets navigation.
 */
package pl.norratix.ui.screens

import android.content.Context

import com.wealthfront.magellan.NavigationType

import javax.inject.Inject

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert

import pl.norratix.extensions.appComponent
import pl.norratix.extensions.toast
import pl.norratix.infolock.R
import pl.norratix.model.DataWriter
import pl.norratix.network.Api
import pl.norratix.rx.viewSubscriptionOnUiThread
import pl.norratix.ui.HolidayBreakViewManager
import pl.norratix.ui.screens.utils.ApiRxScreen
import pl.norratix.ui.screens.view.SettingsView
import pl.norratix.utils.holiday.HolidayBreakManager
import pl.norratix.utils.holiday.HolidayViewState

class SettingsScreen : ApiRxScreen<SettingsView>(), AnkoLogger {

    @Inject override lateinit var api: Api
    @Inject lateinit var holidayBreakManager: HolidayBreakManager
    @Inject lateinit var holidayBreakViewManager: HolidayBreakViewManager

    override fun createView(context: Context?): SettingsView {
        // Injection must run before SettingsView is built, because the view takes
        // holidayBreakViewManager.
        context!!.appComponent().inject(this)
        return SettingsView(context, holidayBreakViewManager).apply {
            toolbarTitle = context.getString(R.string.settings)
            enableHomeAsUp { navigator.goBack() }
        }
    }

    override fun onSubscribe(context: Context) {
        super.onSubscribe(context)
        // The current status sets up the holiday-break controls each time the screen subscribes.
        autoUnsubscribe(holidayBreakManager.checkStatus { view.initHolidayBreak(it) })
    }

    fun holidayBreakStateChanged(state: HolidayViewState) {
        // The view's reset after an error reports no change back, so every change starts its
        // request.
        view?.showLoadingProgress()
        autoUnsubscribe(holidayBreakManager.run {
            // When the break is turned on, start is sent with the chosen dates; otherwise stop is
            // sent. Both share the same success and error handlers.
            if (state.isTurnedOn)
                start(state.start, state.end, { updateView(it) }, { handleError(it) })
            else
                stop({ updateView(it) }, { handleError(it) })
        })
    }

    private fun handleError(msgRes: Int) {
        view?.onFinishLoading()
        // After a failure the view shows holidayBreakManager.getState() instead of the requested
        // state, so the toggle does not keep the rejected choice.
        view?.updateHolidayBreakView(holidayBreakManager.getState())
        toast(msgRes)
    }

    private fun updateView(state: HolidayViewState) {
        view?.onFinishLoading()
        view?.updateHolidayBreakView(state)
    }

    fun onAboutClick() {
        navigator.goTo(AboutScreen())
    }

    fun onAdminInfoClick() {
        navigator.goTo(AdminInfoMainScreen())
    }

    fun onDeleteClick() {
        showDialog {
            it.alert(it.getString(R.string.delete_number_info)) {
                // Confirming runs deleteNumber; cancelling only dismisses the dialog.
                positiveButton(R.string.delete_number) { deleteNumber() }
                negativeButton(R.string.cancel) { it.dismiss() }
            }.build()
        }
    }

    fun deleteNumber() {
        autoUnsubscribe(api.deleteNumber()
                .viewSubscriptionOnUiThread(view) {
                    complete {
                        // Local data is wiped only after the API call completes; on error nothing
                        // local is removed.
                        DataWriter.wipeData(activity)
                        // Replace the whole back stack with the number entry screen
                        navigator.navigate({
                            it.clear()
                            it.addFirst(AddNumberScreen())
                        }, NavigationType.GO)
                    }
                    error { toast(R.string.delete_number_error) }
                })
    }
}
