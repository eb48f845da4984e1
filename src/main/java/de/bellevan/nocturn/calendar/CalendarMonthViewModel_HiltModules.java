/*
 * Registers CalendarMonthViewModel in Hilt's view-model maps. BindsModule maps the class key to
 * the instance as a ViewModel, and KeyModule maps the same key to true so the class is marked as
 * creatable.
 */
package de.bellevan.nocturn.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CalendarMonthViewModel_HiltModules {
  private CalendarMonthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete view model as ViewModel; its key must equal KeyModule's key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CalendarMonthViewModel.class)
    public abstract ViewModel binds(CalendarMonthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Constant marker value; the entry's existence is what matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CalendarMonthViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
