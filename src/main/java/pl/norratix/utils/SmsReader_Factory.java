/*
 * Provides SmsReader objects to Dagger; create returns one shared stateless factory whose get
 * builds a new reader per call.
 */
package pl.norratix.utils;

import dagger.internal.Factory;

public final class SmsReader_Factory implements Factory<SmsReader> {
  private static final SmsReader_Factory INSTANCE = new SmsReader_Factory();

  @Override
  public SmsReader get() {
    return new SmsReader();
  }

  public static Factory<SmsReader> create() {
    return INSTANCE;
  }
}
