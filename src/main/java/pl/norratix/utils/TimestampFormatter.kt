package pl.norratix.utils

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import pl.norratix.infolock.R
import pl.norratix.model.MessageTimeModel

/**
 * Date and time celling rules. Basic date format:
 * - From 0 - 60 minutes: Show the time in minutes
 * - From 60 minutes to 24 hours: Show the time in hours
 * - From 24 hours to 1 week: Show the time in days
 * - From 1 week to... : Show time in date dd.MM.yyyy format
 */
class TimestampFormatter {

    /**
     * Converts time and date to human readable form. (dd MMM yyyy, HH:mm)
     */
    fun toFullDate(context: Context, date: Date): MessageTimeModel {
        val simpleDateFormat = SimpleDateFormat(FULL_DATE_FORMAT, Locale.getDefault())
        return MessageTimeModel(simpleDateFormat.format(date).toString())
    }

    /**
     * Converts a timestamp to a "user-friendly" String.
     */
    fun format(context: Context, timestamp: Date): MessageTimeModel {
        // A future timestamp gives a negative value and lands in the "now" branch.
        val millisFromNow = getMillisFromNow(timestamp)
        // toMinutes truncates, so 119 seconds counts as 1 minute.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisFromNow)

        // minutes
        if (minutes < 1) {
            val nowTranslation = context.resources.getString(R.string.now)
            // Only entries under 24 hours old carry the new-message background.
            return MessageTimeModel(nowTranslation, R.drawable.new_message_background)
        }

        if (minutes < 60) {
            val minutesReturned = formatMinutes(context, minutes)
            return MessageTimeModel(minutesReturned, R.drawable.new_message_background)
        }

        // hours
        val hours = TimeUnit.MILLISECONDS.toHours(millisFromNow)
        if (hours < 24) {
            val hoursReturned = formatHours(context, hours)
            return MessageTimeModel(hoursReturned, R.drawable.new_message_background)
        }

        // days
        val days = TimeUnit.MILLISECONDS.toDays(millisFromNow)
        // Covers days 1 to 6; from 7 days the plain dd.MM.yyyy date is shown.
        if (days < 7) {
            val daysReturned = formatDays(context, days)
            return MessageTimeModel(daysReturned)
        }

        // Day and month order follow this fixed pattern, not the locale.
        return MessageTimeModel(SimpleDateFormat(SIMPLE_DATE_FORMAT
                , Locale.getDefault()).format(timestamp))

    }

    private fun getMillisFromNow(sentAt: Date): Long {
        return System.currentTimeMillis() - sentAt.time
    }

    private fun formatMinutes(context: Context, minutes: Long): String {
        return format(context, minutes, R.plurals.minutes_ago)
    }

    private fun formatHours(context: Context, hours: Long): String {
        return format(context, hours, R.plurals.hours_ago)
    }

    private fun formatDays(context: Context, days: Long): String {
        return format(context, days, R.plurals.days_ago)
    }

    private fun formatWeeks(context: Context, weeks: Long): String {
        return format(context, weeks, R.plurals.weeks_ago)
    }

    private fun formatMonths(context: Context, months: Long): String {
        return format(context, months, R.plurals.months_ago)
    }

    private fun formatYears(context: Context, years: Long): String {
        return format(context, years, R.plurals.years_ago)
    }

    private fun format(context: Context, count: Long, id: Int): String {
        // The count picks the plural form and also fills the string's argument; Long is narrowed
        // to Int.
        return context.resources.getQuantityString(id, count.toInt(), count.toInt())
    }

    companion object {
        private const val FULL_DATE_FORMAT = "dd MMM yyyy, HH:mm"
        private const val SIMPLE_DATE_FORMAT = "dd.MM.yyyy"
    }
}
