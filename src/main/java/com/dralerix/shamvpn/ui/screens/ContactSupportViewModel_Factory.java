/*
 * Builds ContactSupportViewModel instances for Dagger from one user repository. create wraps the
 * provider. Each get call fetches a repository and passes it to newInstance, which calls the
 * constructor directly.
 */
package com.dralerix.shamvpn.ui.screens;

import com.dralerix.shamvpn.data.repository.UserApiRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ContactSupportViewModel_Factory implements Factory<ContactSupportViewModel> {
  private final Provider<UserApiRepository> userRepoProvider;

  private ContactSupportViewModel_Factory(Provider<UserApiRepository> userRepoProvider) {
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public ContactSupportViewModel get() {
    // No instance is kept, so every get call returns a new view model.
    return newInstance(userRepoProvider.get());
  }

  public static ContactSupportViewModel_Factory create(
      Provider<UserApiRepository> userRepoProvider) {
    return new ContactSupportViewModel_Factory(userRepoProvider);
  }

  public static ContactSupportViewModel newInstance(UserApiRepository userRepo) {
    return new ContactSupportViewModel(userRepo);
  }
}
