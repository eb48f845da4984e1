/*
 * Supplies CalDavClient objects through Dagger's Factory interface; the factory itself is a
 * singleton created on first access, and each get() builds a fresh client with no arguments.
 */
package de.bellevan.nocturn.sync;

import dagger.internal.Factory;

public final class CalDavClient_Factory implements Factory<CalDavClient> {
  @Override
  public CalDavClient get() {
    return newInstance();
  }

  public static CalDavClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CalDavClient newInstance() {
    return new CalDavClient();
  }

  private static final class InstanceHolder {
    private static final CalDavClient_Factory INSTANCE = new CalDavClient_Factory();
  }
}
