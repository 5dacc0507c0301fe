/*
 * Fills three fields of a SettingsScreen, namely api, holidayBreakManager and
 * holidayBreakViewManager, each from its own Dagger provider kept since construction. The create
 * method only calls the constructor, and each injectMembers call asks all three providers for
 * values at that moment, so whether screens share an instance depends on how each provider was
 * bound.
 */
package pl.norratix.ui.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.network.Api;
import pl.norratix.ui.HolidayBreakViewManager;
import pl.norratix.utils.holiday.HolidayBreakManager;

public final class SettingsScreen_MembersInjector implements MembersInjector<SettingsScreen> {
  private final Provider<Api> apiProvider;

  private final Provider<HolidayBreakManager> holidayBreakManagerProvider;

  private final Provider<HolidayBreakViewManager> holidayBreakViewManagerProvider;

  public SettingsScreen_MembersInjector(
      Provider<Api> apiProvider,
      Provider<HolidayBreakManager> holidayBreakManagerProvider,
      Provider<HolidayBreakViewManager> holidayBreakViewManagerProvider) {
    this.apiProvider = apiProvider;
    this.holidayBreakManagerProvider = holidayBreakManagerProvider;
    this.holidayBreakViewManagerProvider = holidayBreakViewManagerProvider;
  }

  public static MembersInjector<SettingsScreen> create(
      Provider<Api> apiProvider,
      Provider<HolidayBreakManager> holidayBreakManagerProvider,
      Provider<HolidayBreakViewManager> holidayBreakViewManagerProvider) {
    return new SettingsScreen_MembersInjector(
        apiProvider, holidayBreakManagerProvider, holidayBreakViewManagerProvider);
  }

  @Override
  public void injectMembers(SettingsScreen instance) {
    // Null screens are refused before any provider runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments happen in this order; a provider that throws leaves the later fields unset.
    instance.api = apiProvider.get();
    instance.holidayBreakManager = holidayBreakManagerProvider.get();
    instance.holidayBreakViewManager = holidayBreakViewManagerProvider.get();
  }
}
