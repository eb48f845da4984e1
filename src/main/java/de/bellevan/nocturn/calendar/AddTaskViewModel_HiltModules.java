/*
 * Registers AddTaskViewModel in Hilt's view-model maps. BindsModule maps the class key to the view
 * model as a ViewModel, and KeyModule maps the same key to true to mark the class as available for
 * injection.
 */
package de.bellevan.nocturn.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddTaskViewModel_HiltModules {
  private AddTaskViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete type as ViewModel; its class key must match the key used by KeyModule.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AddTaskViewModel.class)
    public abstract ViewModel binds(AddTaskViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is a fixed marker; its presence in the map is what counts.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AddTaskViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
