/*
 * Gives a MainScreen its api field from a Dagger Provider of Api; each injectMembers call reads a
 * fresh value from that provider.
 */
package pl.norratix.ui.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.network.Api;

public final class MainScreen_MembersInjector implements MembersInjector<MainScreen> {
  private final Provider<Api> apiProvider;

  public MainScreen_MembersInjector(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<MainScreen> create(Provider<Api> apiProvider) {
    return new MainScreen_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(MainScreen instance) {
    // A null screen throws NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }
}
