/*
 * Declares the hook that supplies a ClockWidgetProvider with its injected fields.
 */
package de.bellevan.nocturn.widget;

public interface ClockWidgetProvider_GeneratedInjector {
  void injectClockWidgetProvider(ClockWidgetProvider clockWidgetProvider);
}
