/*
 * Lists sender basic data read from DataReader and opens AdminInfoScreen for the sender id the
 * user picks.
 */
package pl.norratix.ui.screens

import android.content.Context
import com.wealthfront.magellan.Screen
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.model.SenderBasicData
import pl.norratix.ui.screens.view.AdminInfoMainView

class AdminInfoMainScreen : Screen<AdminInfoMainView>() {

    private fun getSenders(): List<SenderBasicData> {
        return DataReader.sendersBasicData()
    }

    override fun createView(context: Context?): AdminInfoMainView = AdminInfoMainView(context!!)

    override fun onShow(context: Context?) {
        super.onShow(context)
        // Data and toolbar are set on every onShow, so they are applied again when the user
        // returns from the detail screen.
        view.showData(getSenders())
        view.enableHomeAsUp { navigator.goBack() }
        // A null context leaves the title empty.
        view.toolbarTitle = context?.getString(R.string.senders_admin_info) ?: ""
    }

    fun onInfoClick(id: String) {
        navigator.goTo(AdminInfoScreen(id))
    }
}
