/*
 * Fills the api field of a RecordAudioScreen with a value from the Provider of Api handed in
 * through create or the constructor, asking the provider again on each injection.
 */
package pl.norratix.ui.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.network.Api;

public final class RecordAudioScreen_MembersInjector implements MembersInjector<RecordAudioScreen> {
  private final Provider<Api> apiProvider;

  public RecordAudioScreen_MembersInjector(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<RecordAudioScreen> create(Provider<Api> apiProvider) {
    return new RecordAudioScreen_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(RecordAudioScreen instance) {
    // Throws NullPointerException for a null screen before the provider runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }
}
