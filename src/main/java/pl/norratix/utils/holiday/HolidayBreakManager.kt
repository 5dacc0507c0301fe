/*
 * Contract for starting, stopping and checking a holiday break. Async calls report through
 * callbacks and return an rx Subscription.
 */
package pl.norratix.utils.holiday

import rx.Subscription

interface HolidayBreakManager {

    fun start(start: Long, end: Long, onSuccess: (HolidayViewState) -> Unit, onError: (Int) -> Unit): Subscription

    fun stop(onSuccess: (HolidayViewState) -> Unit, onError: (Int) -> Unit): Subscription

    fun getState(): HolidayViewState

    fun checkStatus(f: (HolidayViewState) -> Unit): Subscription

}
