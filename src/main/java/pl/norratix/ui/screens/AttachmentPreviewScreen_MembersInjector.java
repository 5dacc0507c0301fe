/*
 * Sets the api field of an AttachmentPreviewScreen from a Dagger Provider of Api, which the
 * injector keeps from construction and calls once per injectMembers call.
 */
package pl.norratix.ui.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.network.Api;

public final class AttachmentPreviewScreen_MembersInjector
    implements MembersInjector<AttachmentPreviewScreen> {
  private final Provider<Api> apiProvider;

  public AttachmentPreviewScreen_MembersInjector(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<AttachmentPreviewScreen> create(Provider<Api> apiProvider) {
    return new AttachmentPreviewScreen_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(AttachmentPreviewScreen instance) {
    // Null instances are rejected before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }
}
