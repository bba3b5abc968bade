/*
 * Creates NotificationsViewModel for Dagger. On every get() it draws a UserApiRepository from the
 * stored provider and passes it to the constructor through newInstance().
 */
package com.dralerix.shamvpn.ui.screens;

import com.dralerix.shamvpn.data.repository.UserApiRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  private final Provider<UserApiRepository> userRepoProvider;

  private NotificationsViewModel_Factory(Provider<UserApiRepository> userRepoProvider) {
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public NotificationsViewModel get() {
    // The repository is requested again on each call, so each view model receives whatever the
    // provider's scope yields at that moment.
    return newInstance(userRepoProvider.get());
  }

  public static NotificationsViewModel_Factory create(Provider<UserApiRepository> userRepoProvider) {
    return new NotificationsViewModel_Factory(userRepoProvider);
  }

  public static NotificationsViewModel newInstance(UserApiRepository userRepo) {
    return new NotificationsViewModel(userRepo);
  }
}
