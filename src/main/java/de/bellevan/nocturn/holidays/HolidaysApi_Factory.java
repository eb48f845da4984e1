/*
 * Creates HolidaysApi objects with its no-argument constructor. create returns one shared factory,
 * but get still builds a new HolidaysApi on each call.
 */
package de.bellevan.nocturn.holidays;

import dagger.internal.Factory;

public final class HolidaysApi_Factory implements Factory<HolidaysApi> {
  @Override
  public HolidaysApi get() {
    return newInstance();
  }

  public static HolidaysApi_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HolidaysApi newInstance() {
    return new HolidaysApi();
  }

  private static final class InstanceHolder {
    private static final HolidaysApi_Factory INSTANCE = new HolidaysApi_Factory();
  }
}
