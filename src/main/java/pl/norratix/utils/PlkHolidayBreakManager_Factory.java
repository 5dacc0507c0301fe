/*
 * Builds a PlkHolidayBreakManager for Dagger by passing the Api from the held provider into its
 * constructor.
 */
package pl.norratix.utils;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.norratix.network.Api;

public final class PlkHolidayBreakManager_Factory implements Factory<PlkHolidayBreakManager> {
  private final Provider<Api> apiProvider;

  public PlkHolidayBreakManager_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PlkHolidayBreakManager get() {
    // Each get call returns a new manager and asks the Api provider again.
    return new PlkHolidayBreakManager(apiProvider.get());
  }

  public static Factory<PlkHolidayBreakManager> create(Provider<Api> apiProvider) {
    return new PlkHolidayBreakManager_Factory(apiProvider);
  }
}
