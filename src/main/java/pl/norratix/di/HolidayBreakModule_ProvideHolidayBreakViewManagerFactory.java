/*
 * Wraps the holiday-break module's view-manager method as a Dagger Factory that calls the module
 * on each get and throws NullPointerException if it returns null; it keeps no state beyond the
 * module reference.
 */
package pl.norratix.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.norratix.ui.HolidayBreakViewManager;

public final class HolidayBreakModule_ProvideHolidayBreakViewManagerFactory implements Factory<HolidayBreakViewManager> {
  private final HolidayBreakModule module;

  public HolidayBreakModule_ProvideHolidayBreakViewManagerFactory(
      HolidayBreakModule module) {
    this.module = module;
  }

  @Override
  public HolidayBreakViewManager get() {
    return Preconditions.checkNotNull(
        module.provideHolidayBreakViewManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HolidayBreakViewManager> create(HolidayBreakModule module) {
    return new HolidayBreakModule_ProvideHolidayBreakViewManagerFactory(module);
  }
}
