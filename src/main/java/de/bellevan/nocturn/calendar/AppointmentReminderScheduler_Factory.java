/*
 * Builds AppointmentReminderScheduler objects for Dagger: get takes a Context from the stored
 * provider and passes it to newInstance, which calls the scheduler's constructor.
 */
package de.bellevan.nocturn.calendar;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppointmentReminderScheduler_Factory implements Factory<AppointmentReminderScheduler> {
  /**
   * Queried on each get call, so every scheduler built by this factory receives the provider's
   * current Context.
   */
  private final Provider<Context> contextProvider;

  public AppointmentReminderScheduler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppointmentReminderScheduler get() {
    return newInstance(contextProvider.get());
  }

  public static AppointmentReminderScheduler_Factory create(Provider<Context> contextProvider) {
    return new AppointmentReminderScheduler_Factory(contextProvider);
  }

  /**
   * Static construction path used by get; it keeps the constructor call in one place.
   */
  public static AppointmentReminderScheduler newInstance(Context context) {
    return new AppointmentReminderScheduler(context);
  }
}
