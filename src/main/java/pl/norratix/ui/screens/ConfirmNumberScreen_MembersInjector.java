/*
 * Fills the api and smsReader fields of a ConfirmNumberScreen from two Dagger providers kept since
 * construction; create does nothing more than call the constructor.
 */
package pl.norratix.ui.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.network.Api;
import pl.norratix.utils.SmsReader;

public final class ConfirmNumberScreen_MembersInjector
    implements MembersInjector<ConfirmNumberScreen> {
  private final Provider<Api> apiProvider;

  private final Provider<SmsReader> smsReaderProvider;

  public ConfirmNumberScreen_MembersInjector(
      Provider<Api> apiProvider, Provider<SmsReader> smsReaderProvider) {
    this.apiProvider = apiProvider;
    this.smsReaderProvider = smsReaderProvider;
  }

  public static MembersInjector<ConfirmNumberScreen> create(
      Provider<Api> apiProvider, Provider<SmsReader> smsReaderProvider) {
    return new ConfirmNumberScreen_MembersInjector(apiProvider, smsReaderProvider);
  }

  @Override
  public void injectMembers(ConfirmNumberScreen instance) {
    // Rejects a null screen before calling either provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks both providers again; if the Api provider throws, smsReader is left unset.
    instance.api = apiProvider.get();
    instance.smsReader = smsReaderProvider.get();
  }
}
