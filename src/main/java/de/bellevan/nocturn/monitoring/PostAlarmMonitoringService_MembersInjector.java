/*
 * Fills the movementMonitor field of a PostAlarmMonitoringService for Dagger. injectMembers()
 * resolves a CombinedMovementMonitor from the held provider and hands it to
 * injectMovementMonitor(), which assigns the field directly, so that field cannot be private.
 */
package de.bellevan.nocturn.monitoring;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PostAlarmMonitoringService_MembersInjector implements MembersInjector<PostAlarmMonitoringService> {
  private final Provider<CombinedMovementMonitor> movementMonitorProvider;

  public PostAlarmMonitoringService_MembersInjector(
      Provider<CombinedMovementMonitor> movementMonitorProvider) {
    this.movementMonitorProvider = movementMonitorProvider;
  }

  public static MembersInjector<PostAlarmMonitoringService> create(
      Provider<CombinedMovementMonitor> movementMonitorProvider) {
    return new PostAlarmMonitoringService_MembersInjector(movementMonitorProvider);
  }

  @Override
  public void injectMembers(PostAlarmMonitoringService instance) {
    injectMovementMonitor(instance, movementMonitorProvider.get());
  }

  /**
   * Writes the field with no null check, and the passed value replaces any earlier one.
   */
  public static void injectMovementMonitor(PostAlarmMonitoringService instance,
      CombinedMovementMonitor movementMonitor) {
    instance.movementMonitor = movementMonitor;
  }
}
