/*
 * Date range picker panel that keeps the latest selection as start and end epoch milliseconds and
 * hands them to a registered accept callback. Calendar events overwrite the pair. The accept and
 * cancel buttons run their callbacks and then clear the calendar's selection, and a tap on the
 * panel itself calls hide on it. Callbacks are set through cancel and accept; if one is unset, its
 * button only clears the selection.
 */
package pl.norratix.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView
import java.util.Calendar
import pl.norratix.extensions.hide
import pl.norratix.infolock.R
import pl.norratix.utils.initTitle
import pl.norratix.utils.setupViewPager

class HolidayBreakPickerView (ctx: Context,
                              attrs: AttributeSet) : FrameLayout(ctx, attrs) {

    private val rangeView: DateRangeCalendarView  by lazy { findViewById<DateRangeCalendarView>(R.id.calendar) }
    private val cancelButton: View  by lazy { findViewById<View>(R.id.cancel_btn) }
    private val acceptButton: View  by lazy { findViewById<View>(R.id.accept_btn) }

    private var onCancelClick: (() -> Unit)? = null
    private var onAcceptClick: ((Long, Long) -> Unit)? = null


    private var start: Long = 0;
    private var end: Long = 0;


    init {
        inflate(ctx, R.layout.view_holiday_break_picker, this)
        setOnClickListener { hide() }
        rangeView.setCalendarListener(object : DateRangeCalendarView.CalendarListener {
            override fun onDateRangeSelected(startDate: Calendar?, endDate: Calendar?) {
                // A null date becomes 0, so the accept callback can receive 0 for a missing end.
                start = startDate?.timeInMillis ?: 0
                end = endDate?.timeInMillis ?: 0
            }

            override fun onFirstDateSelected(startDate: Calendar?) {
                start = startDate?.timeInMillis ?: 0
                // With only the first day picked, end equals start, so accepting now yields a
                // one-day range such as (t, t).
                end = startDate?.timeInMillis ?: 0
            }
        })
        rangeView.setupViewPager()
        rangeView.initTitle()
        cancelButton.setOnClickListener {
            onCancelClick?.invoke()
            rangeView.resetAllSelectedViews()
        }
        acceptButton.setOnClickListener {
            onAcceptClick?.invoke(start, end)
            // Only the calendar's selection is reset; start and end keep their values, so a second
            // accept without a new pick repeats the previous pair.
            rangeView.resetAllSelectedViews()
        }
    }

    fun cancel(f: () -> Unit) {
        onCancelClick = f
    }

    fun accept(f: (start: Long, end: Long) -> Unit) {
        onAcceptClick = f
    }
}
