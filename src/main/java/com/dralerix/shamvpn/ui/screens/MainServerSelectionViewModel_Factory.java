/*
 * Builds MainServerSelectionViewModel instances for Dagger from secure storage alone. create wraps
 * the storage provider. Each get call fetches a storage object and passes it to newInstance, which
 * calls the constructor. Code that already holds a storage object can call newInstance directly.
 */
package com.dralerix.shamvpn.ui.screens;

import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainServerSelectionViewModel_Factory implements Factory<MainServerSelectionViewModel> {
  private final Provider<SecureStorage> secureStorageProvider;

  private MainServerSelectionViewModel_Factory(Provider<SecureStorage> secureStorageProvider) {
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public MainServerSelectionViewModel get() {
    // The provider is asked again on every call, and a new view model is returned each time.
    return newInstance(secureStorageProvider.get());
  }

  public static MainServerSelectionViewModel_Factory create(
      Provider<SecureStorage> secureStorageProvider) {
    return new MainServerSelectionViewModel_Factory(secureStorageProvider);
  }

  public static MainServerSelectionViewModel newInstance(SecureStorage secureStorage) {
    return new MainServerSelectionViewModel(secureStorage);
  }
}
