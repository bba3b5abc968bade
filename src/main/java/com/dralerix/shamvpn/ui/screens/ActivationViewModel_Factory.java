/*
 * Builds ActivationViewModel instances for Dagger from a user repository and secure storage.
 * create wraps the two providers. Each get call fetches one value from each provider and passes
 * them, repository first, to newInstance, which calls the constructor. newInstance can also be
 * called directly when both dependencies are already at hand.
 */
package com.dralerix.shamvpn.ui.screens;

import com.dralerix.shamvpn.data.repository.UserApiRepository;
import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ActivationViewModel_Factory implements Factory<ActivationViewModel> {
  private final Provider<UserApiRepository> userRepoProvider;

  private final Provider<SecureStorage> secureStorageProvider;

  private ActivationViewModel_Factory(Provider<UserApiRepository> userRepoProvider,
      Provider<SecureStorage> secureStorageProvider) {
    this.userRepoProvider = userRepoProvider;
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public ActivationViewModel get() {
    // Nothing is cached here, so every get yields a new view model.
    return newInstance(userRepoProvider.get(), secureStorageProvider.get());
  }

  public static ActivationViewModel_Factory create(
      Provider<UserApiRepository> userRepoProvider,
      Provider<SecureStorage> secureStorageProvider) {
    return new ActivationViewModel_Factory(userRepoProvider, secureStorageProvider);
  }

  public static ActivationViewModel newInstance(UserApiRepository userRepo,
      SecureStorage secureStorage) {
    return new ActivationViewModel(userRepo, secureStorage);
  }
}
