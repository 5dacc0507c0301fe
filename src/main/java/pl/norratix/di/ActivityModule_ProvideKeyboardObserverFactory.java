/*
 * Exposes the activity module's keyboard-observer method as a Dagger Factory; each get calls the
 * module again, and a null return throws NullPointerException instead of being injected.
 */
package pl.norratix.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.norratix.utils.KeyboardObserver;

public final class ActivityModule_ProvideKeyboardObserverFactory implements Factory<KeyboardObserver> {
  private final ActivityModule module;

  public ActivityModule_ProvideKeyboardObserverFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public KeyboardObserver get() {
    return Preconditions.checkNotNull(
        module.provideKeyboardObserver(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KeyboardObserver> create(ActivityModule module) {
    return new ActivityModule_ProvideKeyboardObserverFactory(module);
  }
}
