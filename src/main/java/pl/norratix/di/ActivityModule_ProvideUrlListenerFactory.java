/*
 * Wraps the activity module's URL-listener method as a Dagger Factory that calls the module on
 * every get and throws NullPointerException if the module returns null.
 */
package pl.norratix.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.norratix.utils.listener.OpenUrlListener;

public final class ActivityModule_ProvideUrlListenerFactory implements Factory<OpenUrlListener> {
  private final ActivityModule module;

  public ActivityModule_ProvideUrlListenerFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public OpenUrlListener get() {
    return Preconditions.checkNotNull(
        module.provideUrlListener(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OpenUrlListener> create(ActivityModule module) {
    return new ActivityModule_ProvideUrlListenerFactory(module);
  }
}
