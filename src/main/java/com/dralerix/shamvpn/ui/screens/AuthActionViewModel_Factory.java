/*
 * Builds AuthActionViewModel instances for Dagger from a single user repository. create wraps the
 * provider. Each get call fetches a repository and passes it to newInstance, which calls the
 * constructor.
 */
package com.dralerix.shamvpn.ui.screens;

import com.dralerix.shamvpn.data.repository.UserApiRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthActionViewModel_Factory implements Factory<AuthActionViewModel> {
  private final Provider<UserApiRepository> userRepoProvider;

  private AuthActionViewModel_Factory(Provider<UserApiRepository> userRepoProvider) {
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public AuthActionViewModel get() {
    // No instance is kept, so every get returns a new view model.
    return newInstance(userRepoProvider.get());
  }

  public static AuthActionViewModel_Factory create(Provider<UserApiRepository> userRepoProvider) {
    return new AuthActionViewModel_Factory(userRepoProvider);
  }

  public static AuthActionViewModel newInstance(UserApiRepository userRepo) {
    return new AuthActionViewModel(userRepo);
  }
}
