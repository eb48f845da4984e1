/*
 * Creates a new LetheMediaApi on every get, since construction needs no arguments. The factory
 * itself has no state, so create hands out one shared instance.
 */
package de.bellevan.nocturn.sound.lethe;

import dagger.internal.Factory;

public final class LetheMediaApi_Factory implements Factory<LetheMediaApi> {
  @Override
  public LetheMediaApi get() {
    return newInstance();
  }

  public static LetheMediaApi_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LetheMediaApi newInstance() {
    return new LetheMediaApi();
  }

  /**
   * The holder defers creating the shared factory until create first runs.
   */
  private static final class InstanceHolder {
    private static final LetheMediaApi_Factory INSTANCE = new LetheMediaApi_Factory();
  }
}
