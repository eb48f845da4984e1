/*
 * Declares the injection method for NocturnApplication; SingletonC extends this interface.
 */
package de.bellevan.nocturn;

public interface NocturnApplication_GeneratedInjector {
  void injectNocturnApplication(NocturnApplication nocturnApplication);
}
