/*
 * Holds two Dagger modules that register CalendarExportViewModel in class-keyed maps. One binds
 * the view model as a ViewModel, and the other marks its key as present with true.
 */
package de.bellevan.nocturn.export;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CalendarExportViewModel_HiltModules {
  private CalendarExportViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding with no body; Dagger passes the argument through as the map value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CalendarExportViewModel.class)
    public abstract ViewModel binds(CalendarExportViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CalendarExportViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
