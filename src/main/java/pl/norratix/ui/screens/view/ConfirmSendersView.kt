/*
 * Lists senders that need confirmation, with a count-based message above the list. The layout is
 * inflated in init, but the list, its adapter and the OK button are set up only when showData is
 * called. Info clicks on an item pass that sender's id to the screen, and OK calls onOkClick.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wealthfront.magellan.BaseScreenView
import pl.norratix.infolock.R
import pl.norratix.model.SenderBasicData
import pl.norratix.ui.adapter.SenderToConfirmAdapter
import pl.norratix.ui.screens.ConfirmSendersScreen

class ConfirmSendersView(ctx: Context) : BaseScreenView<ConfirmSendersScreen>(ctx) {
    private val list: RecyclerView by lazy { findViewById<RecyclerView>(R.id.senders_list) }
    private val info: TextView by lazy { findViewById<TextView>(R.id.senders_confirm_info) }

    init {
        inflate(context, R.layout.screen_confirm_senders, this)
    }

    fun showData(senders: List<SenderBasicData>) {
        // The count is passed as both the plural quantity and the format argument, so with 3
        // senders the matching plural form is filled with 3.
        with (senders.size) {
            info.text = resources.getQuantityString(R.plurals.confirm_senders_info, this, this)
        }

        list.layoutManager = LinearLayoutManager(list.context)
        list.setHasFixedSize(true)
        // Dividers are added only when there are at least two rows to separate.
        if (senders.size > 1)
            list.addItemDecoration(DividerItemDecoration(list.context, DividerItemDecoration.VERTICAL))
        list.adapter = SenderToConfirmAdapter(senders) {
            // The item's id is sent to the screen's onInfoClick.
            onInfoClick { screen.onInfoClick(it.id) }
        }

        // This listener is attached inside showData, so the OK button does nothing until data has
        // been shown.
        findViewById<View>(R.id.ok_button).apply { setOnClickListener { screen.onOkClick() } }
    }
}
