/*
 * Fills four fields of an existing AlarmRingingService, drawing each dependency from its own
 * Provider. The constructor or create stores the four providers, and injectMembers later asks each
 * provider for a value and passes it to the matching static setter. Each setter writes its value
 * straight into a field of the instance. The setters can also be called alone with values already
 * in hand, without any provider. Within this class, those fields are written only when
 * injectMembers or one of the setters runs.
 */
package de.bellevan.nocturn.ringing;

import dagger.MembersInjector;

import de.bellevan.nocturn.alarm.AlarmScheduler;
import de.bellevan.nocturn.data.repository.AlarmRepository;
import de.bellevan.nocturn.monitoring.SensorMovementMonitorFactory;
import de.bellevan.nocturn.sound.SoundRepository;

import javax.inject.Provider;

public final class AlarmRingingService_MembersInjector implements MembersInjector<AlarmRingingService> {
  /**
   * Providers are kept rather than values, so each injectMembers call asks them again. Whether
   * that gives a new object or a shared one depends on the provider.
   */
  private final Provider<AlarmRepository> alarmRepositoryProvider;

  private final Provider<SoundRepository> soundRepositoryProvider;

  private final Provider<AlarmScheduler> alarmSchedulerProvider;

  private final Provider<SensorMovementMonitorFactory> sensorMovementMonitorFactoryProvider;

  public AlarmRingingService_MembersInjector(
      Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<SoundRepository> soundRepositoryProvider,
      Provider<AlarmScheduler> alarmSchedulerProvider,
      Provider<SensorMovementMonitorFactory> sensorMovementMonitorFactoryProvider) {
    this.alarmRepositoryProvider = alarmRepositoryProvider;
    this.soundRepositoryProvider = soundRepositoryProvider;
    this.alarmSchedulerProvider = alarmSchedulerProvider;
    this.sensorMovementMonitorFactoryProvider = sensorMovementMonitorFactoryProvider;
  }

  /**
   * Does the same as the constructor, but returns the interface type, so callers hold only a
   * MembersInjector.
   */
  public static MembersInjector<AlarmRingingService> create(
      Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<SoundRepository> soundRepositoryProvider,
      Provider<AlarmScheduler> alarmSchedulerProvider,
      Provider<SensorMovementMonitorFactory> sensorMovementMonitorFactoryProvider) {
    return new AlarmRingingService_MembersInjector(alarmRepositoryProvider, soundRepositoryProvider, alarmSchedulerProvider, sensorMovementMonitorFactoryProvider);
  }

  @Override
  public void injectMembers(AlarmRingingService instance) {
    // Each provider is asked once per call, in declaration order. If one of them throws, the
    // fields before it are already set and the fields after it stay untouched.
    injectAlarmRepository(instance, alarmRepositoryProvider.get());
    injectSoundRepository(instance, soundRepositoryProvider.get());
    injectAlarmScheduler(instance, alarmSchedulerProvider.get());
    injectSensorMovementMonitorFactory(instance, sensorMovementMonitorFactoryProvider.get());
  }

  /**
   * Assigns the field with no null check, so passing null leaves the field null. The field must be
   * visible to this class, which means it cannot be private.
   */
  public static void injectAlarmRepository(AlarmRingingService instance,
      AlarmRepository alarmRepository) {
    instance.alarmRepository = alarmRepository;
  }

  public static void injectSoundRepository(AlarmRingingService instance,
      SoundRepository soundRepository) {
    instance.soundRepository = soundRepository;
  }

  public static void injectAlarmScheduler(AlarmRingingService instance,
      AlarmScheduler alarmScheduler) {
    instance.alarmScheduler = alarmScheduler;
  }

  public static void injectSensorMovementMonitorFactory(AlarmRingingService instance,
      SensorMovementMonitorFactory sensorMovementMonitorFactory) {
    instance.sensorMovementMonitorFactory = sensorMovementMonitorFactory;
  }
}
