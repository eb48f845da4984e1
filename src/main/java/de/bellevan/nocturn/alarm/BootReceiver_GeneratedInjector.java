/*
 * Declares a single method that injects a BootReceiver's fields.
 */
package de.bellevan.nocturn.alarm;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
