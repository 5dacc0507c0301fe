/*
 * Joins the HTTP client and Gson bindings to AppModule.provideRetrofit as a Dagger Factory; its
 * product is the Retrofit type that AppModule_ProvideApiFactory takes a provider for.
 */
package pl.norratix.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds Retrofit from the module with the client and Gson its providers supply.
 */
public final class AppModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final AppModule module;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<Gson> gsonProvider;

  public AppModule_ProvideRetrofitFactory(
      AppModule module, Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are asked on every get(), the client first and then Gson, in
    // provideRetrofit's argument order; any reuse lives in those providers, and a null Retrofit
    // throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideRetrofit(httpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the public constructor.
   */
  public static Factory<Retrofit> create(
      AppModule module, Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
    return new AppModule_ProvideRetrofitFactory(module, httpClientProvider, gsonProvider);
  }
}
