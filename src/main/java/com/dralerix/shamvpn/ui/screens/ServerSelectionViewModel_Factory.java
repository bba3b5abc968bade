/*
 * Builds ServerSelectionViewModel for Dagger from two stored providers, the user repository and
 * secure storage. get() pulls one value from each and hands both to newInstance(), which calls the
 * constructor. create() captures the providers and does no lookups.
 */
package com.dralerix.shamvpn.ui.screens;

import com.dralerix.shamvpn.data.repository.UserApiRepository;
import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ServerSelectionViewModel_Factory implements Factory<ServerSelectionViewModel> {
  private final Provider<UserApiRepository> userRepoProvider;

  private final Provider<SecureStorage> secureStorageProvider;

  private ServerSelectionViewModel_Factory(Provider<UserApiRepository> userRepoProvider,
      Provider<SecureStorage> secureStorageProvider) {
    this.userRepoProvider = userRepoProvider;
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public ServerSelectionViewModel get() {
    // The repository comes first and storage second, matching this constructor's parameter order.
    // MainViewModel takes them the other way round, so the calls must not be copied between
    // factories.
    return newInstance(userRepoProvider.get(), secureStorageProvider.get());
  }

  public static ServerSelectionViewModel_Factory create(
      Provider<UserApiRepository> userRepoProvider,
      Provider<SecureStorage> secureStorageProvider) {
    return new ServerSelectionViewModel_Factory(userRepoProvider, secureStorageProvider);
  }

  public static ServerSelectionViewModel newInstance(UserApiRepository userRepo,
      SecureStorage secureStorage) {
    return new ServerSelectionViewModel(userRepo, secureStorage);
  }
}
