/*
 * Registers CalendarDayViewModel with Hilt's view-model maps. BindsModule maps the class key to
 * the view model as a ViewModel, and KeyModule maps the same key to a true marker so Hilt knows
 * the class can be created.
 */
package de.bellevan.nocturn.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CalendarDayViewModel_HiltModules {
  private CalendarDayViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete view model as ViewModel under the class key that KeyModule also uses.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CalendarDayViewModel.class)
    public abstract ViewModel binds(CalendarDayViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Fixed true value; only the key's entry in the Boolean map matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CalendarDayViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
