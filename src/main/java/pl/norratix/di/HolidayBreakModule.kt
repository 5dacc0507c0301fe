/*
 * Binds the holiday-break interfaces to their Plk implementations. Neither provider is scoped, so
 * each injection gets a new instance, and the manager receives the singleton Api.
 */
package pl.norratix.di

import dagger.Module
import dagger.Provides
import pl.norratix.network.Api
import pl.norratix.ui.HolidayBreakViewManager
import pl.norratix.ui.PlkHolidayBreakViewManager
import pl.norratix.utils.PlkHolidayBreakManager
import pl.norratix.utils.holiday.HolidayBreakManager

@Module
class HolidayBreakModule {
    @Provides
    fun provideHolidayBreakManager(api: Api): HolidayBreakManager {
        return PlkHolidayBreakManager(api)
    }

    @Provides
    fun provideHolidayBreakViewManager(): HolidayBreakViewManager {
        return PlkHolidayBreakViewManager()
    }
}
