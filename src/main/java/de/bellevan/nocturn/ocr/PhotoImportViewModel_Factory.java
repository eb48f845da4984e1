/*
 * Builds PhotoImportViewModel for Dagger from a TesseractOcrEngine, a CalendarRepository and a
 * SavedStateHandle. All three are kept as Providers and resolved in get() in that order, then
 * handed to newInstance(), which calls the view model's constructor. create() and the public
 * constructor both just store the three providers.
 */
package de.bellevan.nocturn.ocr;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.repository.CalendarRepository;

import javax.inject.Provider;

public final class PhotoImportViewModel_Factory implements Factory<PhotoImportViewModel> {
  private final Provider<TesseractOcrEngine> ocrEngineProvider;

  private final Provider<CalendarRepository> calendarRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public PhotoImportViewModel_Factory(Provider<TesseractOcrEngine> ocrEngineProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.ocrEngineProvider = ocrEngineProvider;
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public PhotoImportViewModel get() {
    // Each call resolves all three providers again and builds a separate view model.
    return newInstance(ocrEngineProvider.get(), calendarRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static PhotoImportViewModel_Factory create(Provider<TesseractOcrEngine> ocrEngineProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new PhotoImportViewModel_Factory(ocrEngineProvider, calendarRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Arguments must follow the constructor's order: engine, then repository, then saved state.
   */
  public static PhotoImportViewModel newInstance(TesseractOcrEngine ocrEngine,
      CalendarRepository calendarRepository, SavedStateHandle savedStateHandle) {
    return new PhotoImportViewModel(ocrEngine, calendarRepository, savedStateHandle);
  }
}
