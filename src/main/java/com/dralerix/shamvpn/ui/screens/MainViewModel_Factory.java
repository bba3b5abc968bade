/*
 * Builds MainViewModel instances for Dagger. It keeps one Provider for each constructor
 * dependency. Each get() pulls one value from every provider and passes them to the constructor
 * through newInstance(). create() only stores the providers and looks nothing up.
 */
package com.dralerix.shamvpn.ui.screens;

import com.dralerix.shamvpn.data.repository.UserApiRepository;
import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<SecureStorage> secureStorageProvider;

  private final Provider<UserApiRepository> userRepoProvider;

  private final Provider<VpnStateViewModel> vpnStateViewModelProvider;

  private MainViewModel_Factory(Provider<SecureStorage> secureStorageProvider,
      Provider<UserApiRepository> userRepoProvider,
      Provider<VpnStateViewModel> vpnStateViewModelProvider) {
    this.secureStorageProvider = secureStorageProvider;
    this.userRepoProvider = userRepoProvider;
    this.vpnStateViewModelProvider = vpnStateViewModelProvider;
  }

  @Override
  public MainViewModel get() {
    // Values are fetched in constructor order: storage, repository, then the state view model. The
    // provider's scope decides whether a call returns a new object or a shared one.
    return newInstance(secureStorageProvider.get(), userRepoProvider.get(), vpnStateViewModelProvider.get());
  }

  public static MainViewModel_Factory create(Provider<SecureStorage> secureStorageProvider,
      Provider<UserApiRepository> userRepoProvider,
      Provider<VpnStateViewModel> vpnStateViewModelProvider) {
    return new MainViewModel_Factory(secureStorageProvider, userRepoProvider, vpnStateViewModelProvider);
  }

  public static MainViewModel newInstance(SecureStorage secureStorage,
      UserApiRepository userRepo, VpnStateViewModel vpnStateViewModel) {
    return new MainViewModel(secureStorage, userRepo, vpnStateViewModel);
  }
}
