/*
 * Builds SoundPickerViewModel objects from a Context, a SoundRepository and a
 * LetheMediaRepository, each supplied by a provider. get resolves all three providers on every
 * call and passes them to newInstance, which runs the constructor, so every get returns a new view
 * model. create and the constructor only store the providers and resolve nothing.
 */
package de.bellevan.nocturn.sound;

import android.content.Context;

import dagger.internal.Factory;

import de.bellevan.nocturn.sound.lethe.LetheMediaRepository;

import javax.inject.Provider;

public final class SoundPickerViewModel_Factory implements Factory<SoundPickerViewModel> {
  /**
   * Kept as a Provider, so which Context arrives is decided by whoever supplies this provider.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SoundRepository> soundRepositoryProvider;

  private final Provider<LetheMediaRepository> letheMediaRepositoryProvider;

  public SoundPickerViewModel_Factory(Provider<Context> contextProvider,
      Provider<SoundRepository> soundRepositoryProvider,
      Provider<LetheMediaRepository> letheMediaRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.soundRepositoryProvider = soundRepositoryProvider;
    this.letheMediaRepositoryProvider = letheMediaRepositoryProvider;
  }

  @Override
  public SoundPickerViewModel get() {
    // Providers are resolved left to right, context then sound repository then
    // LetheMediaRepository, so a failure in one means the later ones are never asked.
    return newInstance(contextProvider.get(), soundRepositoryProvider.get(), letheMediaRepositoryProvider.get());
  }

  public static SoundPickerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SoundRepository> soundRepositoryProvider,
      Provider<LetheMediaRepository> letheMediaRepositoryProvider) {
    return new SoundPickerViewModel_Factory(contextProvider, soundRepositoryProvider, letheMediaRepositoryProvider);
  }

  /**
   * Lets callers that already hold all three dependencies build the view model without any
   * providers.
   */
  public static SoundPickerViewModel newInstance(Context context,
      SoundRepository soundRepository, LetheMediaRepository letheMediaRepository) {
    return new SoundPickerViewModel(context, soundRepository, letheMediaRepository);
  }
}
