/*
 * Builds AlarmListViewModel objects for Dagger. The seven providers passed to create or the
 * constructor are stored. Each get() call asks every provider for one value and hands the values,
 * in a fixed order, to newInstance, which calls the view model's constructor. Nothing is cached
 * here, so every get() returns a new view model. Whether the dependencies themselves are shared
 * depends on how each Provider was bound.
 */
package de.bellevan.nocturn.alarm;

import dagger.internal.Factory;

import de.bellevan.nocturn.calendar.ShiftWakeupAlarmSyncer;
import de.bellevan.nocturn.data.repository.AlarmRepository;
import de.bellevan.nocturn.data.repository.CalendarRepository;
import de.bellevan.nocturn.iobroker.IoBrokerRepository;
import de.bellevan.nocturn.onboarding.AppPreferences;
import de.bellevan.nocturn.weather.WeatherRepository;

import javax.inject.Provider;

public final class AlarmListViewModel_Factory implements Factory<AlarmListViewModel> {
  /**
   * Providers are kept instead of values, so each dependency is resolved only when get() runs, not
   * when the factory is built.
   */
  private final Provider<AlarmRepository> alarmRepositoryProvider;

  private final Provider<AlarmScheduler> alarmSchedulerProvider;

  private final Provider<CalendarRepository> calendarRepositoryProvider;

  private final Provider<IoBrokerRepository> ioBrokerRepositoryProvider;

  private final Provider<WeatherRepository> weatherRepositoryProvider;

  private final Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  /**
   * Stores the providers as given, with no null checks. A null provider only fails with a
   * NullPointerException on the first get().
   */
  public AlarmListViewModel_Factory(Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<AlarmScheduler> alarmSchedulerProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<IoBrokerRepository> ioBrokerRepositoryProvider,
      Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    this.alarmRepositoryProvider = alarmRepositoryProvider;
    this.alarmSchedulerProvider = alarmSchedulerProvider;
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.ioBrokerRepositoryProvider = ioBrokerRepositoryProvider;
    this.weatherRepositoryProvider = weatherRepositoryProvider;
    this.shiftWakeupAlarmSyncerProvider = shiftWakeupAlarmSyncerProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public AlarmListViewModel get() {
    // Java evaluates the arguments left to right, so the providers are resolved in this order. All
    // seven parameter types differ, so swapping two arguments would not compile.
    return newInstance(alarmRepositoryProvider.get(), alarmSchedulerProvider.get(), calendarRepositoryProvider.get(), ioBrokerRepositoryProvider.get(), weatherRepositoryProvider.get(), shiftWakeupAlarmSyncerProvider.get(), appPreferencesProvider.get());
  }

  /**
   * Static alternative to the constructor. It returns a new factory on every call instead of a
   * shared one.
   */
  public static AlarmListViewModel_Factory create(
      Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<AlarmScheduler> alarmSchedulerProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<IoBrokerRepository> ioBrokerRepositoryProvider,
      Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new AlarmListViewModel_Factory(alarmRepositoryProvider, alarmSchedulerProvider, calendarRepositoryProvider, ioBrokerRepositoryProvider, weatherRepositoryProvider, shiftWakeupAlarmSyncerProvider, appPreferencesProvider);
  }

  /**
   * Builds the view model from values already in hand, without the providers. Since get() funnels
   * through here, any change to AlarmListViewModel's constructor must be mirrored both here and in
   * get().
   */
  public static AlarmListViewModel newInstance(AlarmRepository alarmRepository,
      AlarmScheduler alarmScheduler, CalendarRepository calendarRepository,
      IoBrokerRepository ioBrokerRepository, WeatherRepository weatherRepository,
      ShiftWakeupAlarmSyncer shiftWakeupAlarmSyncer, AppPreferences appPreferences) {
    return new AlarmListViewModel(alarmRepository, alarmScheduler, calendarRepository, ioBrokerRepository, weatherRepository, shiftWakeupAlarmSyncer, appPreferences);
  }
}
