/*
 * Fills the two fields of an AlarmReceiver with a repository and a scheduler taken from providers.
 * injectMembers resolves both providers at call time and writes the values through the static
 * setters. Other code can also call those setters directly with ready values.
 */
package de.bellevan.nocturn.alarm;

import dagger.MembersInjector;

import de.bellevan.nocturn.data.repository.AlarmRepository;

import javax.inject.Provider;

public final class AlarmReceiver_MembersInjector implements MembersInjector<AlarmReceiver> {
  private final Provider<AlarmRepository> alarmRepositoryProvider;

  private final Provider<AlarmScheduler> alarmSchedulerProvider;

  public AlarmReceiver_MembersInjector(Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<AlarmScheduler> alarmSchedulerProvider) {
    this.alarmRepositoryProvider = alarmRepositoryProvider;
    this.alarmSchedulerProvider = alarmSchedulerProvider;
  }

  public static MembersInjector<AlarmReceiver> create(
      Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<AlarmScheduler> alarmSchedulerProvider) {
    return new AlarmReceiver_MembersInjector(alarmRepositoryProvider, alarmSchedulerProvider);
  }

  @Override
  public void injectMembers(AlarmReceiver instance) {
    // The repository is set before the scheduler. The setters assign the receiver's fields
    // directly, so those fields cannot be made private without breaking this class.
    injectAlarmRepository(instance, alarmRepositoryProvider.get());
    injectAlarmScheduler(instance, alarmSchedulerProvider.get());
  }

  public static void injectAlarmRepository(AlarmReceiver instance,
      AlarmRepository alarmRepository) {
    instance.alarmRepository = alarmRepository;
  }

  public static void injectAlarmScheduler(AlarmReceiver instance, AlarmScheduler alarmScheduler) {
    instance.alarmScheduler = alarmScheduler;
  }
}
