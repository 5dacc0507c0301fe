/*
 * Produces a HolidayBreakManager on every get call by fetching an Api from its provider and
 * handing it to the holiday-break module, with a null result rejected. Nothing is cached here, and
 * the component does not wrap this factory, so each request reaches the module again.
 */
package pl.norratix.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.norratix.network.Api;
import pl.norratix.utils.holiday.HolidayBreakManager;

public final class HolidayBreakModule_ProvideHolidayBreakManagerFactory implements Factory<HolidayBreakManager> {
  private final HolidayBreakModule module;

  private final Provider<Api> apiProvider;

  public HolidayBreakModule_ProvideHolidayBreakManagerFactory(
      HolidayBreakModule module, Provider<Api> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public HolidayBreakManager get() {
    // The Api is fetched before the module method runs; with the component's memoized Api provider
    // it is the same object on every call.
    return Preconditions.checkNotNull(
        module.provideHolidayBreakManager(apiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HolidayBreakManager> create(
      HolidayBreakModule module, Provider<Api> apiProvider) {
    return new HolidayBreakModule_ProvideHolidayBreakManagerFactory(module, apiProvider);
  }
}
