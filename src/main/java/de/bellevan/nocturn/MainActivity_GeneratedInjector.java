/*
 * Lets a component inject dependencies into a MainActivity instance; ActivityC extends it.
 */
package de.bellevan.nocturn;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
