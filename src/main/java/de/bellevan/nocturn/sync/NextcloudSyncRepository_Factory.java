/*
 * Builds NextcloudSyncRepository instances from eight providers: the CalDAV client, the
 * credentials store, and six DAOs covering accounts, synced events, appointments, calendar
 * entries, shifts and jobs. The providers are stored at construction and resolved only inside
 * get(), so creating the factory does not touch the database layer or the client. create() and the
 * public constructor are interchangeable ways to build the factory. newInstance() lets callers
 * that already hold resolved objects skip the providers entirely.
 */
package de.bellevan.nocturn.sync;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.db.AppointmentDao;
import de.bellevan.nocturn.data.db.CalDavAccountDao;
import de.bellevan.nocturn.data.db.CalendarEntryDao;
import de.bellevan.nocturn.data.db.JobDao;
import de.bellevan.nocturn.data.db.ShiftDao;
import de.bellevan.nocturn.data.db.SyncedEventDao;

import javax.inject.Provider;

public final class NextcloudSyncRepository_Factory implements Factory<NextcloudSyncRepository> {
  private final Provider<CalDavClient> calDavClientProvider;

  private final Provider<NextcloudCredentialsStore> credentialsStoreProvider;

  private final Provider<CalDavAccountDao> accountDaoProvider;

  private final Provider<SyncedEventDao> syncedEventDaoProvider;

  private final Provider<AppointmentDao> appointmentDaoProvider;

  private final Provider<CalendarEntryDao> calendarEntryDaoProvider;

  private final Provider<ShiftDao> shiftDaoProvider;

  private final Provider<JobDao> jobDaoProvider;

  /**
   * Each provider is stored unchanged and none is invoked here; resolution waits until get().
   */
  public NextcloudSyncRepository_Factory(Provider<CalDavClient> calDavClientProvider,
      Provider<NextcloudCredentialsStore> credentialsStoreProvider,
      Provider<CalDavAccountDao> accountDaoProvider,
      Provider<SyncedEventDao> syncedEventDaoProvider,
      Provider<AppointmentDao> appointmentDaoProvider,
      Provider<CalendarEntryDao> calendarEntryDaoProvider, Provider<ShiftDao> shiftDaoProvider,
      Provider<JobDao> jobDaoProvider) {
    this.calDavClientProvider = calDavClientProvider;
    this.credentialsStoreProvider = credentialsStoreProvider;
    this.accountDaoProvider = accountDaoProvider;
    this.syncedEventDaoProvider = syncedEventDaoProvider;
    this.appointmentDaoProvider = appointmentDaoProvider;
    this.calendarEntryDaoProvider = calendarEntryDaoProvider;
    this.shiftDaoProvider = shiftDaoProvider;
    this.jobDaoProvider = jobDaoProvider;
  }

  @Override
  public NextcloudSyncRepository get() {
    // Resolves all eight providers in parameter order on every call and passes the results to
    // newInstance. Whether each DAO or the client is shared or new depends on how its provider is
    // scoped, not on this factory.
    return newInstance(calDavClientProvider.get(), credentialsStoreProvider.get(), accountDaoProvider.get(), syncedEventDaoProvider.get(), appointmentDaoProvider.get(), calendarEntryDaoProvider.get(), shiftDaoProvider.get(), jobDaoProvider.get());
  }

  public static NextcloudSyncRepository_Factory create(
      Provider<CalDavClient> calDavClientProvider,
      Provider<NextcloudCredentialsStore> credentialsStoreProvider,
      Provider<CalDavAccountDao> accountDaoProvider,
      Provider<SyncedEventDao> syncedEventDaoProvider,
      Provider<AppointmentDao> appointmentDaoProvider,
      Provider<CalendarEntryDao> calendarEntryDaoProvider, Provider<ShiftDao> shiftDaoProvider,
      Provider<JobDao> jobDaoProvider) {
    return new NextcloudSyncRepository_Factory(calDavClientProvider, credentialsStoreProvider, accountDaoProvider, syncedEventDaoProvider, appointmentDaoProvider, calendarEntryDaoProvider, shiftDaoProvider, jobDaoProvider);
  }

  /**
   * Argument order must match the NextcloudSyncRepository constructor. The parameters have
   * distinct types, so swapping two of them fails to compile rather than wiring the wrong object.
   */
  public static NextcloudSyncRepository newInstance(CalDavClient calDavClient,
      NextcloudCredentialsStore credentialsStore, CalDavAccountDao accountDao,
      SyncedEventDao syncedEventDao, AppointmentDao appointmentDao,
      CalendarEntryDao calendarEntryDao, ShiftDao shiftDao, JobDao jobDao) {
    return new NextcloudSyncRepository(calDavClient, credentialsStore, accountDao, syncedEventDao, appointmentDao, calendarEntryDao, shiftDao, jobDao);
  }
}
