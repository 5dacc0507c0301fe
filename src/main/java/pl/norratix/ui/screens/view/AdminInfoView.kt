/*
 * Displays one block of admin information text under a toolbar, inflated once in init.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.wealthfront.magellan.BaseScreenView
import pl.norratix.infolock.R
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.screens.AdminInfoScreen

class AdminInfoView(ctx: Context) : BaseScreenView<AdminInfoScreen>(ctx), ToolbarManager {

    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val infoView: TextView by lazy { findViewById<TextView>(R.id.info) }
    /**
     * The field starts empty without touching the view. Each assignment stores the value and
     * copies it into the text view, so reads return the last text set.
     */
    var info: String = ""
        set(value) {
            field = value
            infoView.text = value
        }

    init {
        inflate(ctx, R.layout.screen_admin_info, this)
    }

}
