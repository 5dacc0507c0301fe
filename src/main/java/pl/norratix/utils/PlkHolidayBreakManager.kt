/*
 * Keeps a holiday-break flag and its date range in properties backed by AppDelegates, and keeps
 * them in step with a suspension resource on the server through Api. start creates or updates the
 * suspension, stop deletes it, and checkStatus reads it back. Each returns a Subscription whose
 * callbacks are set up through defaultSubscriptionOnUiThread. Stored values change only in the
 * success callbacks, which then hand the caller a getState snapshot. Failures reach the caller as
 * string resource ids.
 */
package pl.norratix.utils

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import pl.norratix.delegates.AppDelegates
import pl.norratix.infolock.R
import pl.norratix.network.Api
import pl.norratix.network.asSuspensionBody
import pl.norratix.rx.defaultSubscriptionOnUiThread
import pl.norratix.utils.holiday.HolidayBreakManager
import pl.norratix.utils.holiday.HolidayViewState
import retrofit2.adapter.rxjava.HttpException
import org.jetbrains.anko.AnkoLogger
import rx.Subscription

class PlkHolidayBreakManager @Inject constructor(private val api: Api) : HolidayBreakManager, AnkoLogger {
    private var holidayBreak: Boolean by AppDelegates.holidayBreak()
    /**
     * Epoch milliseconds. When this and end are both 0, no range is stored, and start() then
     * creates a suspension instead of updating one.
     */
    private var start: Long by AppDelegates.holidaysStart()
    private var end: Long by AppDelegates.holidaysEnd()

    override fun start(startTime: Long,
                       end: Long,
                       onSuccess: (HolidayViewState) -> Unit,
                       onError: (Int) -> Unit): Subscription {

        // Both instants are reduced to yyyy-MM-dd in the default time zone, so the time of day is
        // dropped: two times on the same day give equal strings.
        val body = (asFormattedDate(startTime, sdf) to asFormattedDate(end, sdf)).asSuspensionBody()
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, body?.toString() ?: "null")
        }
        // No stored suspension yet means it has to be created, otherwise the existing one is updated
        return (when {
            this.start == 0L && this.end == 0L -> api.createSuspension(body)
            else -> api.updateSuspension(body)
        })
                .delay(5, TimeUnit.SECONDS)
                .defaultSubscriptionOnUiThread {
                    // State is written only after the delayed response arrives, so the getState()
                    // passed to onSuccess already holds the new range.
                    next {
                        holidayBreak = true
                        this@PlkHolidayBreakManager.start = startTime
                        this@PlkHolidayBreakManager.end = end
                        onSuccess(getState())
                    }
                    error {
                        if (it is HttpException) {
                            // For example, HTTP 503 maps to unexpected_error, while 404 maps to
                            // check_internet_connection.
                            onError(when (it.code()) {
                                in (500..599) -> R.string.unexpected_error
                                else -> R.string.check_internet_connection
                            })
                        } else {
                            // Any error that is not an HTTP response, such as a network failure,
                            // is reported as a connection problem.
                            onError(R.string.check_internet_connection)
                        }
                    }
                }
    }

    override fun stop(onSuccess: (HolidayViewState) -> Unit,
                      onError: (Int) -> Unit): Subscription {
        return api.deleteSuspension()
                .delay(1, TimeUnit.SECONDS)
                .defaultSubscriptionOnUiThread {
                    next {
                        // Zeroing both dates makes the next start() call createSuspension rather
                        // than updateSuspension.
                        holidayBreak = false
                        start = 0L
                        end = 0L
                        onSuccess(getState())
                    }
                    error {
                        if (it is HttpException) {
                            onError(when (it.code()) {
                                in (500..599) -> R.string.unexpected_error
                                else -> R.string.check_internet_connection
                            })
                        } else {
                            onError(R.string.check_internet_connection)
                        }
                    }
                }
    }

    override fun checkStatus(f: (HolidayViewState) -> Unit): Subscription {
        return api.getSuspension().defaultSubscriptionOnUiThread {
            next {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "result $it")
                }
                // A null result leaves stored state untouched; an empty range clears the dates, and
                // clearing the start switches holidayBreak off as well (HolidaysBreakStart).
                if (it != null) {
                    if (it.from == null && it.to == null) {
                        start = 0L
                        end = 0L
                    } else {
                        holidayBreak = true
                        // A parsed date is midnight of that day in the default time zone, so the
                        // stored start is that instant and not the exact time originally passed to
                        // start().
                        start = sdf.parse(it.from).time
                        end = sdf.parse(it.to).time
                    }
                }
                f(getState())
            }
            error {
                // On failure, stored values stay as they were and the caller still receives the
                // current snapshot.
                f(getState())
            }
        }
    }

    override fun getState(): HolidayViewState {
        return HolidayViewState(holidayBreak, start, end)
    }

    private fun asFormattedDate(timeMillis: Long, formatter: SimpleDateFormat): String {
        return formatter.format(Date(timeMillis))
    }

    /**
     * Built once on first use and shared by request formatting and response parsing, so both use
     * the same pattern and default time zone.
     */
    internal val sdf : SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd")
    }
}
