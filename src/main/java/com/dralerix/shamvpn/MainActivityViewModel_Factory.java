/*
 * Builds MainActivityViewModel instances from a secure-storage provider and an auth-repository
 * provider. create stores the two providers, get pulls one value from each and hands them to
 * newInstance, and newInstance runs the constructor; newInstance can also be called directly with
 * ready objects.
 */
package com.dralerix.shamvpn;

import com.dralerix.shamvpn.data.repository.AuthRepository;
import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainActivityViewModel_Factory implements Factory<MainActivityViewModel> {
  private final Provider<SecureStorage> secureStorageProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private MainActivityViewModel_Factory(Provider<SecureStorage> secureStorageProvider,
      Provider<AuthRepository> authRepoProvider) {
    this.secureStorageProvider = secureStorageProvider;
    this.authRepoProvider = authRepoProvider;
  }

  @Override
  public MainActivityViewModel get() {
    // Both providers are asked on every call, so whether each view model gets shared or fresh
    // dependencies depends on how those providers are scoped.
    return newInstance(secureStorageProvider.get(), authRepoProvider.get());
  }

  public static MainActivityViewModel_Factory create(
      Provider<SecureStorage> secureStorageProvider, Provider<AuthRepository> authRepoProvider) {
    return new MainActivityViewModel_Factory(secureStorageProvider, authRepoProvider);
  }

  public static MainActivityViewModel newInstance(SecureStorage secureStorage,
      AuthRepository authRepo) {
    return new MainActivityViewModel(secureStorage, authRepo);
  }
}
