/*
 * Injects a SendMessageScreen's api field from the stored Provider of Api; create simply wraps the
 * constructor, and each injectMembers call fetches a value anew.
 */
package pl.norratix.ui.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.network.Api;

public final class SendMessageScreen_MembersInjector implements MembersInjector<SendMessageScreen> {
  private final Provider<Api> apiProvider;

  public SendMessageScreen_MembersInjector(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SendMessageScreen> create(Provider<Api> apiProvider) {
    return new SendMessageScreen_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(SendMessageScreen instance) {
    // A null screen is rejected up front, so no provider call is made for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }
}
