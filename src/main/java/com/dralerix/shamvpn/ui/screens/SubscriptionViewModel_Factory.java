/*
 * Creates SubscriptionViewModel for Dagger. On each get() it draws a UserApiRepository from the
 * stored provider and passes it to the constructor through newInstance().
 */
package com.dralerix.shamvpn.ui.screens;

import com.dralerix.shamvpn.data.repository.UserApiRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SubscriptionViewModel_Factory implements Factory<SubscriptionViewModel> {
  private final Provider<UserApiRepository> userRepoProvider;

  private SubscriptionViewModel_Factory(Provider<UserApiRepository> userRepoProvider) {
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public SubscriptionViewModel get() {
    // The provider is queried on every call and never cached here, so scoping rules apply per
    // request.
    return newInstance(userRepoProvider.get());
  }

  public static SubscriptionViewModel_Factory create(Provider<UserApiRepository> userRepoProvider) {
    return new SubscriptionViewModel_Factory(userRepoProvider);
  }

  public static SubscriptionViewModel newInstance(UserApiRepository userRepo) {
    return new SubscriptionViewModel(userRepo);
  }
}
