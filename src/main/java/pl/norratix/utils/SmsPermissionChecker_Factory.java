/*
 * Provides SmsPermissionChecker instances to Dagger; create always hands back one shared factory.
 */
package pl.norratix.utils;

import dagger.internal.Factory;

/** {@link SmsPermissionChecker} with an empty constructor. */
public final class SmsPermissionChecker_Factory implements Factory<SmsPermissionChecker> {
  /**
   * One shared factory suffices because it holds no state.
   */
  private static final SmsPermissionChecker_Factory INSTANCE = new SmsPermissionChecker_Factory();

  @Override
  public SmsPermissionChecker get() {
    return new SmsPermissionChecker();
  }

  public static Factory<SmsPermissionChecker> create() {
    return INSTANCE;
  }
}
