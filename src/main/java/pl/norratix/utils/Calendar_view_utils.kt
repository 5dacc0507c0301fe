/*
 * Extension helpers that reach into private fields of the date range calendar view by reflection,
 * so its title can show Polish month names. Call setupViewPager once so page swipes rewrite the
 * title, and initTitle to set the title for the page already shown, since the listener only fires
 * on later page changes.
 */
package pl.norratix.utils

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

// The calendar view keeps these members private, so they are read through reflection.
val DateRangeCalendarView.viewPager: ViewPager
    get() {
        // The field is looked up again on every read, so nothing is cached between calls.
        val declaredField = javaClass.getDeclaredField("vpCalendar")
        declaredField.isAccessible = true
        return declaredField.get(this) as ViewPager
    }

val DateRangeCalendarView.dateList: ArrayList<Calendar>
    get() {
        val declaredField = javaClass.getDeclaredField("dataList")
        declaredField.isAccessible = true
        return declaredField.get(this) as ArrayList<Calendar>
    }

val DateRangeCalendarView.titleTextView: TextView
    get() {
        val declaredField = javaClass.getDeclaredField("tvYearTitle")
        declaredField.isAccessible = true
        return declaredField.get(this) as TextView
    }

fun DateRangeCalendarView.setTitle(position: Int) {
    // The position is the pager page index and is used as an index into the view's month list.
    val calendar = dateList[position]
    val symbols = DateFormatSymbols(Locale("pl"))
    symbols.months = arrayOf("Styczeń", "Luty", "Marzec", "Kwiecień", "Maj", "Czerwiec", "Lipiec", "Sierpień", "Wrzesień", "Październik", "Listopad", "Grudzień")
    // Calendar.MONTH is zero-based, so 0 gives "Styczeń" and 11 gives "Grudzień", and the year
    // follows after a space.
    val inMonths = symbols.months[calendar.get(Calendar.MONTH)]
    titleTextView.text = inMonths + " " + calendar.get(Calendar.YEAR)
}


fun DateRangeCalendarView.setupViewPager() {
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            setTitle(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    })
}

fun DateRangeCalendarView.initTitle() {
    setTitle(viewPager.currentItem)
}
