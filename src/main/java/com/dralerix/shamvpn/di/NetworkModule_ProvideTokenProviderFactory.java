/*
 * Supplies TokenProvider through NetworkModule's provideTokenProvider, using a SecureStorage that
 * the held provider supplies on each get() call.
 */
package com.dralerix.shamvpn.di;

import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideTokenProviderFactory implements Factory<TokenProvider> {
  private final Provider<SecureStorage> secureStorageProvider;

  private NetworkModule_ProvideTokenProviderFactory(
      Provider<SecureStorage> secureStorageProvider) {
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public TokenProvider get() {
    return provideTokenProvider(secureStorageProvider.get());
  }

  public static NetworkModule_ProvideTokenProviderFactory create(
      Provider<SecureStorage> secureStorageProvider) {
    return new NetworkModule_ProvideTokenProviderFactory(secureStorageProvider);
  }

  public static TokenProvider provideTokenProvider(SecureStorage secureStorage) {
    // The module method is called on its single INSTANCE. A null result raises a
    // NullPointerException here instead of being returned.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTokenProvider(secureStorage));
  }
}
