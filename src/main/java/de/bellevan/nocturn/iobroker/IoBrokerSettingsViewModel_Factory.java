/*
 * Creates IoBrokerSettingsViewModel for Dagger: get() resolves the repository provider and passes
 * the result to newInstance(), which calls the view model's constructor.
 */
package de.bellevan.nocturn.iobroker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IoBrokerSettingsViewModel_Factory implements Factory<IoBrokerSettingsViewModel> {
  private final Provider<IoBrokerRepository> repositoryProvider;

  public IoBrokerSettingsViewModel_Factory(Provider<IoBrokerRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public IoBrokerSettingsViewModel get() {
    // The repository is fetched per call, so each new view model receives whatever instance the
    // provider hands out.
    return newInstance(repositoryProvider.get());
  }

  public static IoBrokerSettingsViewModel_Factory create(
      Provider<IoBrokerRepository> repositoryProvider) {
    return new IoBrokerSettingsViewModel_Factory(repositoryProvider);
  }

  public static IoBrokerSettingsViewModel newInstance(IoBrokerRepository repository) {
    return new IoBrokerSettingsViewModel(repository);
  }
}
