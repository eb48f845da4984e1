/*
 * Registers AddAppointmentViewModel in Hilt's view-model maps under its class key. BindsModule
 * puts the view model itself into the ViewModel map, while KeyModule puts a true flag into a
 * Boolean map under the same key, marking the class as one Hilt can create.
 */
package de.bellevan.nocturn.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddAppointmentViewModel_HiltModules {
  private AddAppointmentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete view model as a ViewModel without an extra provider method; the lazy
     * class key must match the one in KeyModule.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AddAppointmentViewModel.class)
    public abstract ViewModel binds(AddAppointmentViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The returned value only marks the key; its presence in the map is what counts.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AddAppointmentViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
