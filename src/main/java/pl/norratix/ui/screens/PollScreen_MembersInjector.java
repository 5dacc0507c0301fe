/*
 * Sets the api field on a PollScreen from a Provider of Api; the provider is stored once and
 * called on every injectMembers call.
 */
package pl.norratix.ui.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.network.Api;

public final class PollScreen_MembersInjector implements MembersInjector<PollScreen> {
  private final Provider<Api> apiProvider;

  public PollScreen_MembersInjector(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PollScreen> create(Provider<Api> apiProvider) {
    return new PollScreen_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(PollScreen instance) {
    // Null input stops here with NullPointerException before any value is fetched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }
}
