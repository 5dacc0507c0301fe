/*
 * Adapts AppModule.provideApi to Dagger's Factory interface, holding the module and a Retrofit
 * provider and doing no caching of its own.
 */
package pl.norratix.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.norratix.network.Api;

import retrofit2.Retrofit;

/**
 * Creates the Api from the Retrofit its provider supplies.
 */
public final class AppModule_ProvideApiFactory implements Factory<Api> {
  private final AppModule module;

  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideApiFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Api get() {
    // Retrofit is requested from its provider on each call, so whether the Api is built from a
    // shared Retrofit depends on that provider; a null Api throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.provideApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Api> create(AppModule module, Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideApiFactory(module, retrofitProvider);
  }
}
