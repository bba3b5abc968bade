/*
 * Supplies the LogoutHandler binding by passing a provided SecureStorage to NetworkModule's
 * provideLogoutHandler. Unlike DefaultLogoutHandler_Factory, it goes through the module method, so
 * the module decides which concrete handler comes back.
 */
package com.dralerix.shamvpn.di;

import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideLogoutHandlerFactory implements Factory<LogoutHandler> {
  private final Provider<SecureStorage> secureStorageProvider;

  private NetworkModule_ProvideLogoutHandlerFactory(
      Provider<SecureStorage> secureStorageProvider) {
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public LogoutHandler get() {
    return provideLogoutHandler(secureStorageProvider.get());
  }

  public static NetworkModule_ProvideLogoutHandlerFactory create(
      Provider<SecureStorage> secureStorageProvider) {
    return new NetworkModule_ProvideLogoutHandlerFactory(secureStorageProvider);
  }

  public static LogoutHandler provideLogoutHandler(SecureStorage secureStorage) {
    // A null return from the module method fails here with a NullPointerException and does not
    // reach the caller.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideLogoutHandler(secureStorage));
  }
}
