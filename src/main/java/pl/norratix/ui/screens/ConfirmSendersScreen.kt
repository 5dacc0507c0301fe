/*
 * Lists the senders whose ids come from number confirmation and lets the user open admin info for
 * one or continue. OK replaces this screen with MainScreen, while info pushes AdminInfoScreen on
 * top.
 */
package pl.norratix.ui.screens

import android.content.Context
import com.wealthfront.magellan.Screen
import pl.norratix.model.DataReader
import pl.norratix.model.SenderBasicData
import pl.norratix.ui.screens.view.ConfirmSendersView

class ConfirmSendersScreen(
        private val senderIds: List<String>
) : Screen<ConfirmSendersView>() {
    /**
     * The getter calls DataReader again on every access; nothing is cached.
     */
    private val senders: List<SenderBasicData>
        get() = DataReader.sendersBasicData(ids = senderIds)

    override fun createView(context: Context) = ConfirmSendersView(context)

    override fun onShow(context: Context) {
        super.onShow(context)
        view.showData(senders)
    }

    fun onOkClick() {
        navigator.replace(MainScreen())
    }

    fun onInfoClick(id: String) {
        navigator.goTo(AdminInfoScreen(id))
    }
}
