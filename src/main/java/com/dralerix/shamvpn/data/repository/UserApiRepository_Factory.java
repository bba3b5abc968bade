/*
 * Builds UserApiRepository objects for dependency injection. get() takes an ApiService from the
 * held provider and passes it to newInstance, which calls the constructor directly.
 */
package com.dralerix.shamvpn.data.repository;

import com.dralerix.shamvpn.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UserApiRepository_Factory implements Factory<UserApiRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private UserApiRepository_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public UserApiRepository get() {
    // Each call asks the provider again, so this factory keeps no instance of its own.
    return newInstance(apiServiceProvider.get());
  }

  public static UserApiRepository_Factory create(Provider<ApiService> apiServiceProvider) {
    return new UserApiRepository_Factory(apiServiceProvider);
  }

  public static UserApiRepository newInstance(ApiService apiService) {
    return new UserApiRepository(apiService);
  }
}
