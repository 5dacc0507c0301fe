/*
 * Shows senders awaiting confirmation and sends a tap on an entry's info action to the screen,
 * with that sender's id. The layout is inflated once in init, while showData configures the list
 * each time it runs.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wealthfront.magellan.BaseScreenView
import pl.norratix.infolock.R
import pl.norratix.model.SenderBasicData
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.adapter.SenderToConfirmAdapter
import pl.norratix.ui.screens.AdminInfoMainScreen

class AdminInfoMainView(ctx: Context) : BaseScreenView<AdminInfoMainScreen>(ctx), ToolbarManager {

    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val list: RecyclerView by lazy { findViewById<RecyclerView>(R.id.senders) }

    init {
        inflate(ctx, R.layout.screen_admin_info_main, this)
    }

    fun showData(senders: List<SenderBasicData>) =
            with(list) {
                layoutManager = LinearLayoutManager(context)
                setHasFixedSize(true)
                addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
                adapter = SenderToConfirmAdapter(senders) {
                    // Only the tapped sender's id reaches the screen.
                    onInfoClick { screen.onInfoClick(it.id) }
                }
            }

}
