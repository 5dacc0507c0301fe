/*
 * Tells the user there are no senders, and its OK button calls the screen's goBack.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.wealthfront.magellan.BaseScreenView
import org.jetbrains.anko.find
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk25.listeners.onClick
import pl.norratix.infolock.R
import pl.norratix.ui.screens.NoSendersScreen

class NoSendersView(ctx: Context) : BaseScreenView<NoSendersScreen>(ctx) {

    init {
        View.inflate(ctx, R.layout.screen_no_senders, this)
        find<View>(R.id.no_senders_ok).onClick { screen.goBack() }
    }

    // Write-only property; the text comes from the string resource
    var info: String
        set(v) {
            find<TextView>(R.id.no_senders_info).text = context.getString(R.string.no_senders_info2).format()
        }
        get() = AnkoInternals.noGetter()
}
