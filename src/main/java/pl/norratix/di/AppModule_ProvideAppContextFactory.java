/*
 * Exposes AppModule.provideAppContext as a Dagger Factory that depends on nothing but the module;
 * the constructor and create build the same thing.
 */
package pl.norratix.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the module's context on every get().
 */
public final class AppModule_ProvideAppContextFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideAppContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // A null context from the module is rejected here with a NullPointerException rather than
    // being injected.
    return Preconditions.checkNotNull(
        module.provideAppContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule module) {
    return new AppModule_ProvideAppContextFactory(module);
  }
}
