/*
 * Gives a SplashScreen its api field from the Provider of Api held by this injector, read freshly
 * on each injectMembers call.
 */
package pl.norratix.ui.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.network.Api;

public final class SplashScreen_MembersInjector implements MembersInjector<SplashScreen> {
  private final Provider<Api> apiProvider;

  public SplashScreen_MembersInjector(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SplashScreen> create(Provider<Api> apiProvider) {
    return new SplashScreen_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(SplashScreen instance) {
    // A null screen throws NullPointerException before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }
}
