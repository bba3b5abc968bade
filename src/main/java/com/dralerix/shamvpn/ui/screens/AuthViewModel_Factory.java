/*
 * Builds AuthViewModel instances for Dagger from three dependencies: an auth repository, a user
 * repository and secure storage. create wraps the three providers. Each get call fetches one value
 * from each provider and passes them to newInstance in that fixed order, and newInstance calls the
 * constructor. The argument order must match the constructor, because the two repository types
 * differ while their roles sit side by side.
 */
package com.dralerix.shamvpn.ui.screens;

import com.dralerix.shamvpn.data.repository.AuthRepository;
import com.dralerix.shamvpn.data.repository.UserApiRepository;
import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<UserApiRepository> userRepoProvider;

  private final Provider<SecureStorage> secureStorageProvider;

  private AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<UserApiRepository> userRepoProvider,
      Provider<SecureStorage> secureStorageProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.userRepoProvider = userRepoProvider;
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public AuthViewModel get() {
    // Providers are asked in the order auth repository, user repository, secure storage, and a new
    // view model is returned each time.
    return newInstance(authRepositoryProvider.get(), userRepoProvider.get(), secureStorageProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<UserApiRepository> userRepoProvider,
      Provider<SecureStorage> secureStorageProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, userRepoProvider, secureStorageProvider);
  }

  public static AuthViewModel newInstance(AuthRepository authRepository,
      UserApiRepository userRepo, SecureStorage secureStorage) {
    return new AuthViewModel(authRepository, userRepo, secureStorage);
  }
}
