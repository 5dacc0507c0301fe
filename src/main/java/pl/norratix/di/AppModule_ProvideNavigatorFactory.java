/*
 * Exposes AppModule's navigator method as a Dagger Factory bound to one module; get() holds no
 * state, so each call returns whatever the module returns.
 */
package pl.norratix.di;

import com.wealthfront.magellan.Navigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls AppModule.provideNavigator on every get(). The component caches the navigator.
 */
public final class AppModule_ProvideNavigatorFactory implements Factory<Navigator> {
  private final AppModule module;

  public AppModule_ProvideNavigatorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Navigator get() {
    // A null navigator is rejected with a NullPointerException instead of being injected.
    return Preconditions.checkNotNull(
        module.provideNavigator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Navigator> create(AppModule module) {
    return new AppModule_ProvideNavigatorFactory(module);
  }
}
