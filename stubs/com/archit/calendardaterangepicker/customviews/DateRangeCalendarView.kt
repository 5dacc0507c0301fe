// Stand-in for the date-range picker DateRangeCalendarView (com.archit.calendardaterangepicker 1.x),
// which the registry doesn't serve in this form: a month title, a ViewPager of month grids and a
// range picked by two taps. It keeps the private fields vpCalendar, dataList and tvYearTitle that
// utils/Calendar_view_utils.kt reads by reflection.
package com.archit.calendardaterangepicker.customviews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import java.util.Calendar

/**
 * The title view is never given text in this stub, so it shows nothing, unlike the library, which
 * shows the visible month and year above the grid. The library's custom XML attributes for colours
 * and styling are also not read here: attrs only goes to LinearLayout.
 */
class DateRangeCalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface CalendarListener {
        fun onFirstDateSelected(startDate: Calendar?)
        fun onDateRangeSelected(startDate: Calendar?, endDate: Calendar?)
    }

    private val tvYearTitle = TextView(context).apply { gravity = Gravity.CENTER; textSize = 18f }
    // As tall as its tallest month: a plain ViewPager takes all the height it is offered, or none.
    private val vpCalendar = object : ViewPager(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            val height = (0 until childCount).maxOfOrNull { getChildAt(it).apply { measure(widthMeasureSpec, unspecified) }.measuredHeight } ?: 0
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
    }
    private val dataList = ArrayList<Calendar>()
    private var listener: CalendarListener? = null
    private var start: Calendar? = null
    private var end: Calendar? = null

    init {
        orientation = VERTICAL
        val month = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); clearTime() }
        for (i in 0 until 12) {
            dataList.add((month.clone() as Calendar).apply { add(Calendar.MONTH, i) })
        }
        addView(tvYearTitle, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(vpCalendar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        vpCalendar.adapter = object : PagerAdapter() {
            override fun getCount() = dataList.size
            override fun isViewFromObject(view: View, o: Any) = view === o
            override fun getItemPosition(o: Any) = POSITION_NONE
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                monthGrid(dataList[position]).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)
        }
    }

    fun setCalendarListener(calendarListener: CalendarListener) {
        listener = calendarListener
    }

    fun resetAllSelectedViews() {
        start = null
        end = null
        vpCalendar.adapter?.notifyDataSetChanged()
    }

    private fun monthGrid(month: Calendar): GridLayout {
        val grid = GridLayout(context).apply { columnCount = 7 }
        val offset = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7
        for (i in 0 until offset) grid.addView(TextView(context))
        for (d in 1..month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            val day = (month.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, d) }
            grid.addView(TextView(context).apply {
                text = d.toString()
                gravity = Gravity.CENTER
                setPadding(12, 12, 12, 12)
                if (isSelected(day)) {
                    setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28))
                    setTextColor(Color.WHITE)
                }
                setOnClickListener { select(day) }
            })
        }
        return grid
    }

    private fun isSelected(day: Calendar): Boolean {
        val s = start ?: return false
        return if (end == null) day == s else !day.before(s) && !day.after(end)
    }

    private fun select(day: Calendar) {
        val s = start
        if (s == null || end != null || day.before(s)) {
            start = day
            end = null
            listener?.onFirstDateSelected(day)
        } else {
            end = day
            listener?.onDateRangeSelected(s, day)
        }
        vpCalendar.adapter?.notifyDataSetChanged()
    }

    private fun Calendar.clearTime() {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
}
