/*
 * Supplies Gson by passing an ExclusionStrategy, fetched from its provider on each get, into the
 * app module's provideGson method and rejecting a null result.
 */
package pl.norratix.di;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideGsonFactory implements Factory<Gson> {
  private final AppModule module;

  private final Provider<ExclusionStrategy> exclusionStrategyProvider;

  public AppModule_ProvideGsonFactory(
      AppModule module, Provider<ExclusionStrategy> exclusionStrategyProvider) {
    this.module = module;
    this.exclusionStrategyProvider = exclusionStrategyProvider;
  }

  @Override
  public Gson get() {
    // The strategy is fetched before the module method runs, so a failing strategy provider stops
    // Gson creation; in the component that provider is memoized, so every call passes the same
    // strategy.
    return Preconditions.checkNotNull(
        module.provideGson(exclusionStrategyProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(
      AppModule module, Provider<ExclusionStrategy> exclusionStrategyProvider) {
    return new AppModule_ProvideGsonFactory(module, exclusionStrategyProvider);
  }
}
