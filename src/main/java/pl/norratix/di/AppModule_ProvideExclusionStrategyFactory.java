/*
 * Turns the app module's exclusion-strategy method into a Dagger Factory; each get calls the
 * module, and a null return throws NullPointerException instead of reaching Gson setup.
 */
package pl.norratix.di;

import com.google.gson.ExclusionStrategy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideExclusionStrategyFactory implements Factory<ExclusionStrategy> {
  private final AppModule module;

  public AppModule_ProvideExclusionStrategyFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ExclusionStrategy get() {
    return Preconditions.checkNotNull(
        module.provideExclusionStrategy(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ExclusionStrategy> create(AppModule module) {
    return new AppModule_ProvideExclusionStrategyFactory(module);
  }
}
