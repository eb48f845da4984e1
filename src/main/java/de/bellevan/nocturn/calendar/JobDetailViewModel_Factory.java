/*
 * Builds JobDetailViewModel objects for Dagger from three providers: the calendar repository, the
 * shift wakeup alarm syncer and a SavedStateHandle. get resolves them in that order on each call
 * and hands them to newInstance, which calls the constructor with matching argument order. The
 * factory caches none of the results.
 */
package de.bellevan.nocturn.calendar;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.repository.CalendarRepository;

import javax.inject.Provider;

public final class JobDetailViewModel_Factory implements Factory<JobDetailViewModel> {
  /**
   * Source of the calendar data repository, the first constructor argument.
   */
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  /**
   * Source of the shift wakeup alarm syncer, the second argument, fetched again on every get.
   */
  private final Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider;

  /**
   * The saved state comes last and is requested anew for each view model, so every instance gets
   * the handle its provider supplies at creation.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public JobDetailViewModel_Factory(Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.shiftWakeupAlarmSyncerProvider = shiftWakeupAlarmSyncerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public JobDetailViewModel get() {
    // Providers are called left to right: repository, syncer, saved state. If one throws, the
    // later ones are not called and no view model is built.
    return newInstance(calendarRepositoryProvider.get(), shiftWakeupAlarmSyncerProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Static factory method that only stores the providers; none of them is resolved here.
   */
  public static JobDetailViewModel_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new JobDetailViewModel_Factory(calendarRepositoryProvider, shiftWakeupAlarmSyncerProvider, savedStateHandleProvider);
  }

  /**
   * Direct construction from resolved dependencies; get delegates here, so the constructor call
   * lives in one place.
   */
  public static JobDetailViewModel newInstance(CalendarRepository calendarRepository,
      ShiftWakeupAlarmSyncer shiftWakeupAlarmSyncer, SavedStateHandle savedStateHandle) {
    return new JobDetailViewModel(calendarRepository, shiftWakeupAlarmSyncer, savedStateHandle);
  }
}
