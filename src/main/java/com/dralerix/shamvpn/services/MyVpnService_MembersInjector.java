/*
 * Fills the two injectable fields of a MyVpnService instance from Dagger providers. create stores
 * both providers. Each injectMembers call then pulls one value from each provider and hands it to
 * the matching static setter, which writes straight into the service's field.
 */
package com.dralerix.shamvpn.services;

import com.dralerix.shamvpn.ui.screens.VpnStateViewModel;
import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MyVpnService_MembersInjector implements MembersInjector<MyVpnService> {
  private final Provider<VpnStateViewModel> vpnStateViewModelProvider;

  private final Provider<SecureStorage> secureStorageProvider;

  private MyVpnService_MembersInjector(Provider<VpnStateViewModel> vpnStateViewModelProvider,
      Provider<SecureStorage> secureStorageProvider) {
    this.vpnStateViewModelProvider = vpnStateViewModelProvider;
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public void injectMembers(MyVpnService instance) {
    // The view model is set before the secure storage. Each call asks the providers again, so
    // whether the service gets a shared or fresh object depends on how the provider is scoped.
    injectVpnStateViewModel(instance, vpnStateViewModelProvider.get());
    injectSecureStorage(instance, secureStorageProvider.get());
  }

  public static MembersInjector<MyVpnService> create(
      Provider<VpnStateViewModel> vpnStateViewModelProvider,
      Provider<SecureStorage> secureStorageProvider) {
    return new MyVpnService_MembersInjector(vpnStateViewModelProvider, secureStorageProvider);
  }

  /**
   * Static, so a caller can set the field without an injector instance; the field must be visible
   * from this package, since it is written directly.
   */
  public static void injectVpnStateViewModel(MyVpnService instance,
      VpnStateViewModel vpnStateViewModel) {
    instance.vpnStateViewModel = vpnStateViewModel;
  }

  public static void injectSecureStorage(MyVpnService instance, SecureStorage secureStorage) {
    instance.secureStorage = secureStorage;
  }
}
