/*
 * Creates WakeWindowResolver objects from a CalendarRepository. The provider is stored at
 * construction and resolved on each get() call, and newInstance builds a new resolver from that
 * repository, so no resolver is cached here.
 */
package de.bellevan.nocturn.alarm;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.repository.CalendarRepository;

import javax.inject.Provider;

public final class WakeWindowResolver_Factory implements Factory<WakeWindowResolver> {
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  public WakeWindowResolver_Factory(Provider<CalendarRepository> calendarRepositoryProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
  }

  @Override
  public WakeWindowResolver get() {
    return newInstance(calendarRepositoryProvider.get());
  }

  public static WakeWindowResolver_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider) {
    return new WakeWindowResolver_Factory(calendarRepositoryProvider);
  }

  /**
   * Lets a caller that already has a repository build a resolver without going through the
   * provider.
   */
  public static WakeWindowResolver newInstance(CalendarRepository calendarRepository) {
    return new WakeWindowResolver(calendarRepository);
  }
}
