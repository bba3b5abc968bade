/*
 * Creates DefaultLogoutHandler objects from a SecureStorage that a provider supplies. newInstance
 * builds one directly from an existing SecureStorage.
 */
package com.dralerix.shamvpn.di;

import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DefaultLogoutHandler_Factory implements Factory<DefaultLogoutHandler> {
  private final Provider<SecureStorage> secureStorageProvider;

  private DefaultLogoutHandler_Factory(Provider<SecureStorage> secureStorageProvider) {
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public DefaultLogoutHandler get() {
    // A fresh DefaultLogoutHandler is built on each call, and nothing is cached here.
    return newInstance(secureStorageProvider.get());
  }

  public static DefaultLogoutHandler_Factory create(
      Provider<SecureStorage> secureStorageProvider) {
    return new DefaultLogoutHandler_Factory(secureStorageProvider);
  }

  public static DefaultLogoutHandler newInstance(SecureStorage secureStorage) {
    return new DefaultLogoutHandler(secureStorage);
  }
}
