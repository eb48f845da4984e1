/*
 * Assembles IoBrokerRepository for Dagger from three dependencies: the client, the credentials
 * store and the account DAO. Each is held as a Provider and resolved only inside get(), in the
 * order client, store, DAO, then handed to newInstance(), which calls the repository constructor.
 * create() and the public constructor are two equivalent ways to build the factory; both only
 * store the providers.
 */
package de.bellevan.nocturn.iobroker;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.db.IoBrokerAccountDao;

import javax.inject.Provider;

public final class IoBrokerRepository_Factory implements Factory<IoBrokerRepository> {
  private final Provider<IoBrokerClient> clientProvider;

  private final Provider<IoBrokerCredentialsStore> credentialsStoreProvider;

  private final Provider<IoBrokerAccountDao> accountDaoProvider;

  public IoBrokerRepository_Factory(Provider<IoBrokerClient> clientProvider,
      Provider<IoBrokerCredentialsStore> credentialsStoreProvider,
      Provider<IoBrokerAccountDao> accountDaoProvider) {
    this.clientProvider = clientProvider;
    this.credentialsStoreProvider = credentialsStoreProvider;
    this.accountDaoProvider = accountDaoProvider;
  }

  @Override
  public IoBrokerRepository get() {
    // All three providers are resolved again on every call, and a new repository is built each
    // time.
    return newInstance(clientProvider.get(), credentialsStoreProvider.get(), accountDaoProvider.get());
  }

  public static IoBrokerRepository_Factory create(Provider<IoBrokerClient> clientProvider,
      Provider<IoBrokerCredentialsStore> credentialsStoreProvider,
      Provider<IoBrokerAccountDao> accountDaoProvider) {
    return new IoBrokerRepository_Factory(clientProvider, credentialsStoreProvider, accountDaoProvider);
  }

  public static IoBrokerRepository newInstance(IoBrokerClient client,
      IoBrokerCredentialsStore credentialsStore, IoBrokerAccountDao accountDao) {
    return new IoBrokerRepository(client, credentialsStore, accountDao);
  }
}
