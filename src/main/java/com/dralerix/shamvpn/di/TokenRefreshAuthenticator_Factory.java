/*
 * Builds TokenRefreshAuthenticator by calling its constructor directly with a SecureStorage, a
 * TokenProvider, a LogoutHandler and a RefreshApiService. get() resolves the four providers and
 * hands them to newInstance, which callers can also use with ready-made objects.
 */
package com.dralerix.shamvpn.di;

import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TokenRefreshAuthenticator_Factory implements Factory<TokenRefreshAuthenticator> {
  private final Provider<SecureStorage> secureStorageProvider;

  /**
   * This field holds a Provider of TokenProvider, not the TokenProvider itself, so get() calls it
   * for the value.
   */
  private final Provider<TokenProvider> tokenProvider;

  private final Provider<LogoutHandler> logoutHandlerProvider;

  /**
   * Supplies the RefreshApiService that becomes the constructor's fourth argument.
   */
  private final Provider<RefreshApiService> refreshApiProvider;

  private TokenRefreshAuthenticator_Factory(Provider<SecureStorage> secureStorageProvider,
      Provider<TokenProvider> tokenProvider, Provider<LogoutHandler> logoutHandlerProvider,
      Provider<RefreshApiService> refreshApiProvider) {
    this.secureStorageProvider = secureStorageProvider;
    this.tokenProvider = tokenProvider;
    this.logoutHandlerProvider = logoutHandlerProvider;
    this.refreshApiProvider = refreshApiProvider;
  }

  @Override
  public TokenRefreshAuthenticator get() {
    // Each call resolves all four providers and constructs a new authenticator, and no instance is
    // kept between calls.
    return newInstance(secureStorageProvider.get(), tokenProvider.get(), logoutHandlerProvider.get(), refreshApiProvider.get());
  }

  public static TokenRefreshAuthenticator_Factory create(
      Provider<SecureStorage> secureStorageProvider, Provider<TokenProvider> tokenProvider,
      Provider<LogoutHandler> logoutHandlerProvider,
      Provider<RefreshApiService> refreshApiProvider) {
    return new TokenRefreshAuthenticator_Factory(secureStorageProvider, tokenProvider, logoutHandlerProvider, refreshApiProvider);
  }

  public static TokenRefreshAuthenticator newInstance(SecureStorage secureStorage,
      TokenProvider tokenProvider, LogoutHandler logoutHandler, RefreshApiService refreshApi) {
    // The arguments must follow the constructor's order: storage, token provider, logout handler,
    // then refresh service.
    return new TokenRefreshAuthenticator(secureStorage, tokenProvider, logoutHandler, refreshApi);
  }
}
