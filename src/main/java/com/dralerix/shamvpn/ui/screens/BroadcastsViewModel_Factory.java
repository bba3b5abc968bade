/*
 * Builds BroadcastsViewModel instances for Dagger from a user repository and secure storage.
 * create wraps the two providers. Each get call fetches one value from each provider and passes
 * them, repository first, to newInstance, which calls the constructor. newInstance can also be
 * called directly when both dependencies are already at hand.
 */
package com.dralerix.shamvpn.ui.screens;

import com.dralerix.shamvpn.data.repository.UserApiRepository;
import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BroadcastsViewModel_Factory implements Factory<BroadcastsViewModel> {
  private final Provider<UserApiRepository> userRepoProvider;

  private final Provider<SecureStorage> secureStorageProvider;

  private BroadcastsViewModel_Factory(Provider<UserApiRepository> userRepoProvider,
      Provider<SecureStorage> secureStorageProvider) {
    this.userRepoProvider = userRepoProvider;
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public BroadcastsViewModel get() {
    // Nothing is cached here, so every get yields a new view model.
    return newInstance(userRepoProvider.get(), secureStorageProvider.get());
  }

  public static BroadcastsViewModel_Factory create(
      Provider<UserApiRepository> userRepoProvider,
      Provider<SecureStorage> secureStorageProvider) {
    return new BroadcastsViewModel_Factory(userRepoProvider, secureStorageProvider);
  }

  public static BroadcastsViewModel newInstance(UserApiRepository userRepo,
      SecureStorage secureStorage) {
    return new BroadcastsViewModel(userRepo, secureStorage);
  }
}
