/*
 * Fills three fields of an AddNumberScreen from Dagger providers: an Api, an SmsPermissionChecker
 * and a TermsAndConditionProvider. The providers are held from construction, and each
 * injectMembers call asks every provider for a value at that moment, so whether screens share one
 * instance depends on how each provider was bound.
 */
package pl.norratix.ui.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.TermsAndConditionProvider;
import pl.norratix.network.Api;
import pl.norratix.utils.SmsPermissionChecker;

public final class AddNumberScreen_MembersInjector implements MembersInjector<AddNumberScreen> {
  private final Provider<Api> apiProvider;

  private final Provider<SmsPermissionChecker> smsPermissionCheckerProvider;

  private final Provider<TermsAndConditionProvider> termsAndConditionProvider;

  public AddNumberScreen_MembersInjector(
      Provider<Api> apiProvider,
      Provider<SmsPermissionChecker> smsPermissionCheckerProvider,
      Provider<TermsAndConditionProvider> termsAndConditionProvider) {
    this.apiProvider = apiProvider;
    this.smsPermissionCheckerProvider = smsPermissionCheckerProvider;
    this.termsAndConditionProvider = termsAndConditionProvider;
  }

  public static MembersInjector<AddNumberScreen> create(
      Provider<Api> apiProvider,
      Provider<SmsPermissionChecker> smsPermissionCheckerProvider,
      Provider<TermsAndConditionProvider> termsAndConditionProvider) {
    return new AddNumberScreen_MembersInjector(
        apiProvider, smsPermissionCheckerProvider, termsAndConditionProvider);
  }

  @Override
  public void injectMembers(AddNumberScreen instance) {
    // A null screen fails fast here, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in this fixed order; if a provider throws, the fields after it stay unset.
    instance.api = apiProvider.get();
    instance.smsPermissionChecker = smsPermissionCheckerProvider.get();
    instance.termsAndConditionProvider = termsAndConditionProvider.get();
  }
}
