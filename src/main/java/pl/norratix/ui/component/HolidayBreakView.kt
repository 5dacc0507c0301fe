/*
 * Banner that shows whether a holiday break is active and lets the user cancel it through a close
 * button. Setting state rewrites the description text and the button visibility, and the view
 * keeps nothing else from that state. A close click just runs the callback registered with
 * cancelBreak and does nothing if none is set.
 */
package pl.norratix.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals
import pl.norratix.extensions.hide
import pl.norratix.extensions.show
import pl.norratix.extensions.toDateString
import pl.norratix.infolock.R
import pl.norratix.utils.holiday.HolidayViewState

class HolidayBreakView (ctx: Context,
                              attrs: AttributeSet) : FrameLayout(ctx, attrs) {

    private val labelView: TextView  by lazy { findViewById<TextView>(R.id.label) }
    private val descriptionView: TextView  by lazy { findViewById<TextView>(R.id.desc) }
    private val closeButton: View  by lazy { findViewById<View>(R.id.close_btn) }

    private var onCancelBreak: (() -> Unit)? = null

    init {
        inflate(ctx, R.layout.view_holiday_break, this)
        closeButton.setOnClickListener {
            onCancelBreak?.invoke()
        }
    }

    fun cancelBreak(f: () -> Unit) {
        onCancelBreak = f
    }


    // Write-only: reading the state always throws
    var state: HolidayViewState
        get() = AnkoInternals.noGetter()
        set(value) {
            // An active break shows the close button and its dates as start - end; an inactive one
            // hides the button and shows the inactive text instead.
            if (value.isTurnedOn) {
                closeButton.show()
                descriptionView.text = "${value.start.toDateString()} - ${value.end.toDateString()}"
            } else {
                closeButton.hide()
                descriptionView.text = "${context.getString(R.string.inactive)}"
            }
        }
}
