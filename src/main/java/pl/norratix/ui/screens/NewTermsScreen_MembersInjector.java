/*
 * Supplies a NewTermsScreen with its api field, read from the held Dagger Provider of Api each
 * time injectMembers runs.
 */
package pl.norratix.ui.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.network.Api;

public final class NewTermsScreen_MembersInjector implements MembersInjector<NewTermsScreen> {
  private final Provider<Api> apiProvider;

  public NewTermsScreen_MembersInjector(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<NewTermsScreen> create(Provider<Api> apiProvider) {
    return new NewTermsScreen_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(NewTermsScreen instance) {
    // A null screen is refused with NullPointerException; nothing is fetched from the provider
    // then.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }
}
