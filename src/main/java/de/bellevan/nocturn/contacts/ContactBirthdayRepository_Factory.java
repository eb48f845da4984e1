/*
 * Builds ContactBirthdayRepository instances for Dagger from a single Context provider; each get()
 * takes a Context from it and passes it to newInstance, which calls the constructor.
 */
package de.bellevan.nocturn.contacts;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactBirthdayRepository_Factory implements Factory<ContactBirthdayRepository> {
  /**
   * The binding behind this provider decides which kind of Context arrives, not this factory.
   */
  private final Provider<Context> contextProvider;

  public ContactBirthdayRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContactBirthdayRepository get() {
    return newInstance(contextProvider.get());
  }

  public static ContactBirthdayRepository_Factory create(Provider<Context> contextProvider) {
    return new ContactBirthdayRepository_Factory(contextProvider);
  }

  public static ContactBirthdayRepository newInstance(Context context) {
    return new ContactBirthdayRepository(context);
  }
}
