/*
 * Wraps AppModule's HTTP client method as a Dagger Factory bound to one module, with no state
 * beyond that module.
 */
package pl.norratix.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Calls AppModule.provideHttpClient on every get(). The component caches the client.
 */
public final class AppModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  public AppModule_ProvideHttpClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // A null client from the module becomes a NullPointerException carrying this message instead
    // of reaching whoever asked for it.
    return Preconditions.checkNotNull(
        module.provideHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(AppModule module) {
    return new AppModule_ProvideHttpClientFactory(module);
  }
}
