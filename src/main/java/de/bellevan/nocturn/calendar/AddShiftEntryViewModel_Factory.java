/*
 * Builds AddShiftEntryViewModel objects for Dagger. get reads a CalendarRepository and a
 * ShiftWakeupAlarmSyncer from the two held providers and passes them to newInstance, which calls
 * the constructor. The argument order must match that constructor.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.repository.CalendarRepository;

import javax.inject.Provider;

public final class AddShiftEntryViewModel_Factory implements Factory<AddShiftEntryViewModel> {
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  /**
   * Second dependency; like the repository, it is fetched anew from this provider on each get call
   * rather than cached in the factory.
   */
  private final Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider;

  public AddShiftEntryViewModel_Factory(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.shiftWakeupAlarmSyncerProvider = shiftWakeupAlarmSyncerProvider;
  }

  @Override
  public AddShiftEntryViewModel get() {
    // The repository provider is queried before the syncer provider, and both are queried on every
    // call, so each view model is built from the providers' current results.
    return newInstance(calendarRepositoryProvider.get(), shiftWakeupAlarmSyncerProvider.get());
  }

  public static AddShiftEntryViewModel_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider) {
    return new AddShiftEntryViewModel_Factory(calendarRepositoryProvider, shiftWakeupAlarmSyncerProvider);
  }

  /**
   * Static entry point that creates the view model directly from already resolved dependencies;
   * get relies on it, so the constructor signature is kept in one place.
   */
  public static AddShiftEntryViewModel newInstance(CalendarRepository calendarRepository,
      ShiftWakeupAlarmSyncer shiftWakeupAlarmSyncer) {
    return new AddShiftEntryViewModel(calendarRepository, shiftWakeupAlarmSyncer);
  }
}
