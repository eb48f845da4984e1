/*
 * Supplies IoBrokerClient objects to Dagger; get() goes through newInstance(), so each call builds
 * a new client with the no-argument constructor.
 */
package de.bellevan.nocturn.iobroker;

import dagger.internal.Factory;

public final class IoBrokerClient_Factory implements Factory<IoBrokerClient> {
  @Override
  public IoBrokerClient get() {
    return newInstance();
  }

  public static IoBrokerClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IoBrokerClient newInstance() {
    return new IoBrokerClient();
  }

  /**
   * The holder class delays creating the one shared factory until create() first runs.
   */
  private static final class InstanceHolder {
    private static final IoBrokerClient_Factory INSTANCE = new IoBrokerClient_Factory();
  }
}
