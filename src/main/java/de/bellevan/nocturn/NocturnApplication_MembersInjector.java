/*
 * Sets NocturnApplication.workerFactory from a provider of HiltWorkerFactory. The static
 * injectWorkerFactory lets a caller that already holds a factory assign it directly.
 */
package de.bellevan.nocturn;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NocturnApplication_MembersInjector implements MembersInjector<NocturnApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public NocturnApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<NocturnApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new NocturnApplication_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(NocturnApplication instance) {
    // Calls get() once per injection, so each injectMembers call assigns whatever the provider
    // returns at that moment.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(NocturnApplication instance,
      HiltWorkerFactory workerFactory) {
    // This is a direct field write, so workerFactory must stay non-private and visible from this
    // package.
    instance.workerFactory = workerFactory;
  }
}
