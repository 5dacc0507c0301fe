/*
 * Injects the api field of a MessageScreen, taking the value from the Provider of Api passed to
 * the constructor or to create.
 */
package pl.norratix.ui.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.network.Api;

public final class MessageScreen_MembersInjector implements MembersInjector<MessageScreen> {
  private final Provider<Api> apiProvider;

  public MessageScreen_MembersInjector(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<MessageScreen> create(Provider<Api> apiProvider) {
    return new MessageScreen_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(MessageScreen instance) {
    // Guards against a null target so that the provider is only called for a real screen.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }
}
