/*
 * Builds RotationEditorViewModel instances for Dagger from two providers, a CalendarRepository and
 * a SavedStateHandle. Each get() draws one value from each provider and passes both to
 * newInstance, which callers that already hold the dependencies can also use directly.
 */
package de.bellevan.nocturn.calendar;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.repository.CalendarRepository;

import javax.inject.Provider;

public final class RotationEditorViewModel_Factory implements Factory<RotationEditorViewModel> {
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  /**
   * Through the SavedStateHandle, the view model can read and write state that its AndroidX owner
   * keeps across recreation.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public RotationEditorViewModel_Factory(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public RotationEditorViewModel get() {
    // Arguments follow the constructor's order, repository first and then the handle, and Java
    // evaluates them left to right.
    return newInstance(calendarRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static RotationEditorViewModel_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new RotationEditorViewModel_Factory(calendarRepositoryProvider, savedStateHandleProvider);
  }

  public static RotationEditorViewModel newInstance(CalendarRepository calendarRepository,
      SavedStateHandle savedStateHandle) {
    return new RotationEditorViewModel(calendarRepository, savedStateHandle);
  }
}
