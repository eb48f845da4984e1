/*
 * Fills the three repository fields of an existing EmergencyAlarmService from Dagger providers
 * instead of through its constructor. The constructor or create only captures the providers.
 * Later, injectMembers pulls one instance from each provider and hands it to the matching static
 * setter. Each setter writes the field directly, so those fields must be visible to this package.
 */
package de.bellevan.nocturn.emergency;

import dagger.MembersInjector;

import de.bellevan.nocturn.data.repository.AlarmRepository;
import de.bellevan.nocturn.iobroker.IoBrokerRepository;
import de.bellevan.nocturn.sound.SoundRepository;

import javax.inject.Provider;

public final class EmergencyAlarmService_MembersInjector implements MembersInjector<EmergencyAlarmService> {
  private final Provider<SoundRepository> soundRepositoryProvider;

  private final Provider<AlarmRepository> alarmRepositoryProvider;

  private final Provider<IoBrokerRepository> ioBrokerRepositoryProvider;

  public EmergencyAlarmService_MembersInjector(
      Provider<SoundRepository> soundRepositoryProvider,
      Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<IoBrokerRepository> ioBrokerRepositoryProvider) {
    this.soundRepositoryProvider = soundRepositoryProvider;
    this.alarmRepositoryProvider = alarmRepositoryProvider;
    this.ioBrokerRepositoryProvider = ioBrokerRepositoryProvider;
  }

  public static MembersInjector<EmergencyAlarmService> create(
      Provider<SoundRepository> soundRepositoryProvider,
      Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<IoBrokerRepository> ioBrokerRepositoryProvider) {
    return new EmergencyAlarmService_MembersInjector(soundRepositoryProvider, alarmRepositoryProvider, ioBrokerRepositoryProvider);
  }

  @Override
  public void injectMembers(EmergencyAlarmService instance) {
    // Each provider's get() runs once per injectMembers call, so whether services share instances
    // depends on how the providers are scoped. Fields are set in this order: sound, alarm, then
    // ioBroker.
    injectSoundRepository(instance, soundRepositoryProvider.get());
    injectAlarmRepository(instance, alarmRepositoryProvider.get());
    injectIoBrokerRepository(instance, ioBrokerRepositoryProvider.get());
  }

  /**
   * The static setters let other code inject a single field with a value it already holds, without
   * going through the providers.
   */
  public static void injectSoundRepository(EmergencyAlarmService instance,
      SoundRepository soundRepository) {
    instance.soundRepository = soundRepository;
  }

  public static void injectAlarmRepository(EmergencyAlarmService instance,
      AlarmRepository alarmRepository) {
    instance.alarmRepository = alarmRepository;
  }

  public static void injectIoBrokerRepository(EmergencyAlarmService instance,
      IoBrokerRepository ioBrokerRepository) {
    instance.ioBrokerRepository = ioBrokerRepository;
  }
}
