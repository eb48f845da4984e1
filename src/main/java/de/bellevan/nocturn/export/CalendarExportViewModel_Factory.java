/*
 * Creates CalendarExportViewModel objects for Dagger from a Context provider and a
 * CalendarExportService provider. Each get call resolves both providers and builds a fresh view
 * model through newInstance. The provider lookups wait until get and are not performed by create.
 */
package de.bellevan.nocturn.export;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarExportViewModel_Factory implements Factory<CalendarExportViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<CalendarExportService> exportServiceProvider;

  public CalendarExportViewModel_Factory(Provider<Context> contextProvider,
      Provider<CalendarExportService> exportServiceProvider) {
    this.contextProvider = contextProvider;
    this.exportServiceProvider = exportServiceProvider;
  }

  @Override
  public CalendarExportViewModel get() {
    return newInstance(contextProvider.get(), exportServiceProvider.get());
  }

  public static CalendarExportViewModel_Factory create(Provider<Context> contextProvider,
      Provider<CalendarExportService> exportServiceProvider) {
    return new CalendarExportViewModel_Factory(contextProvider, exportServiceProvider);
  }

  /**
   * Static entry point that builds the view model directly from dependencies that are already
   * resolved.
   */
  public static CalendarExportViewModel newInstance(Context context,
      CalendarExportService exportService) {
    return new CalendarExportViewModel(context, exportService);
  }
}
