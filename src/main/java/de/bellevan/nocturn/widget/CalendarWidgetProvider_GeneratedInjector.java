/*
 * Declares the hook that supplies a CalendarWidgetProvider with its injected fields.
 */
package de.bellevan.nocturn.widget;

public interface CalendarWidgetProvider_GeneratedInjector {
  void injectCalendarWidgetProvider(CalendarWidgetProvider calendarWidgetProvider);
}
