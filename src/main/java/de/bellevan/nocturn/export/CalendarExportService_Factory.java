/*
 * Supplies CalendarExportService objects to Dagger by combining an Android Context with a
 * CalendarExportRepository. The providers are stored at construction and are only resolved inside
 * get. get calls each provider exactly once and then delegates to newInstance. The constructor
 * itself does no lookups.
 */
package de.bellevan.nocturn.export;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarExportService_Factory implements Factory<CalendarExportService> {
  private final Provider<Context> contextProvider;

  private final Provider<CalendarExportRepository> exportRepositoryProvider;

  public CalendarExportService_Factory(Provider<Context> contextProvider,
      Provider<CalendarExportRepository> exportRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.exportRepositoryProvider = exportRepositoryProvider;
  }

  @Override
  public CalendarExportService get() {
    // The Context is resolved before the repository, matching the order of the service
    // constructor's arguments.
    return newInstance(contextProvider.get(), exportRepositoryProvider.get());
  }

  public static CalendarExportService_Factory create(Provider<Context> contextProvider,
      Provider<CalendarExportRepository> exportRepositoryProvider) {
    return new CalendarExportService_Factory(contextProvider, exportRepositoryProvider);
  }

  public static CalendarExportService newInstance(Context context,
      CalendarExportRepository exportRepository) {
    return new CalendarExportService(context, exportRepository);
  }
}
