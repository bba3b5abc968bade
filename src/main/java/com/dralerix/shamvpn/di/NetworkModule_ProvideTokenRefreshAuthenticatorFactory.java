/*
 * Supplies TokenRefreshAuthenticator by passing four dependencies to NetworkModule's
 * provideTokenRefreshAuthenticator: SecureStorage, TokenProvider, LogoutHandler and
 * RefreshApiService. get() resolves each provider in turn and delegates, so the module method
 * decides how the authenticator is set up. TokenRefreshAuthenticator_Factory builds the same type
 * through its constructor instead.
 */
package com.dralerix.shamvpn.di;

import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideTokenRefreshAuthenticatorFactory implements Factory<TokenRefreshAuthenticator> {
  private final Provider<SecureStorage> secureStorageProvider;

  /**
   * Despite its name, this field holds a Provider, not a TokenProvider, and get() must call it to
   * obtain the actual value.
   */
  private final Provider<TokenProvider> tokenProvider;

  private final Provider<LogoutHandler> logoutHandlerProvider;

  private final Provider<RefreshApiService> refreshApiServiceProvider;

  private NetworkModule_ProvideTokenRefreshAuthenticatorFactory(
      Provider<SecureStorage> secureStorageProvider, Provider<TokenProvider> tokenProvider,
      Provider<LogoutHandler> logoutHandlerProvider,
      Provider<RefreshApiService> refreshApiServiceProvider) {
    this.secureStorageProvider = secureStorageProvider;
    this.tokenProvider = tokenProvider;
    this.logoutHandlerProvider = logoutHandlerProvider;
    this.refreshApiServiceProvider = refreshApiServiceProvider;
  }

  @Override
  public TokenRefreshAuthenticator get() {
    // Arguments are evaluated left to right, so the storage, token provider, logout handler and
    // refresh service are resolved in that order. An exception from any provider stops the rest.
    return provideTokenRefreshAuthenticator(secureStorageProvider.get(), tokenProvider.get(), logoutHandlerProvider.get(), refreshApiServiceProvider.get());
  }

  public static NetworkModule_ProvideTokenRefreshAuthenticatorFactory create(
      Provider<SecureStorage> secureStorageProvider, Provider<TokenProvider> tokenProvider,
      Provider<LogoutHandler> logoutHandlerProvider,
      Provider<RefreshApiService> refreshApiServiceProvider) {
    return new NetworkModule_ProvideTokenRefreshAuthenticatorFactory(secureStorageProvider, tokenProvider, logoutHandlerProvider, refreshApiServiceProvider);
  }

  public static TokenRefreshAuthenticator provideTokenRefreshAuthenticator(
      SecureStorage secureStorage, TokenProvider tokenProvider, LogoutHandler logoutHandler,
      RefreshApiService refreshApiService) {
    // A null authenticator from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTokenRefreshAuthenticator(secureStorage, tokenProvider, logoutHandler, refreshApiService));
  }
}
