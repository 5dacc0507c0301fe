/*
 * Fills the api field of an existing RefreshMessagesService from an Api provider, and throws
 * NullPointerException when handed null instead of an instance.
 */
package pl.norratix;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.network.Api;

public final class RefreshMessagesService_MembersInjector implements MembersInjector<RefreshMessagesService> {
  private final Provider<Api> apiProvider;

  public RefreshMessagesService_MembersInjector(
      Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<RefreshMessagesService> create(
      Provider<Api> apiProvider) {
    return new RefreshMessagesService_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(RefreshMessagesService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every injection, so whether instances share one Api depends
    // on the supplied provider.
    instance.api = apiProvider.get();
  }
}
