/*
 * Shows one sender's name and admin info, looked up by senderId, under a toolbar with a back
 * arrow.
 */
package pl.norratix.ui.screens

import android.content.Context
import com.wealthfront.magellan.Screen
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.model.SenderAdminInfo
import pl.norratix.ui.screens.view.AdminInfoView

class AdminInfoScreen(val senderId: String) : Screen<AdminInfoView>() {

    /**
     * Read from DataReader once, on first access in onShow, then reused each time the screen is
     * shown again.
     */
    private val senderInfo: SenderAdminInfo by lazy { DataReader.adminInfoSender(senderId) }

    override fun createView(context: Context?): AdminInfoView {
        return AdminInfoView(context!!)
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        view.enableHomeAsUp { navigator.handleBack() }
        view.toolbarTitle = senderInfo.name
        view.toolbarSubtitle = context?.getString(R.string.admin_info) ?: ""
        view.info = senderInfo.adminInfo
    }
}
