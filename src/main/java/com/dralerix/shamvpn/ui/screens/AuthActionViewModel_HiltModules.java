/*
 * Registers AuthActionViewModel with Hilt's view model map through two Dagger modules. BindsModule
 * adds the instance, typed as ViewModel, under the class key. KeyModule adds a true marker to the
 * key set under that same key, so the class is known before any instance is made.
 */
package com.dralerix.shamvpn.ui.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthActionViewModel_HiltModules {
  private AuthActionViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AuthActionViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AuthActionViewModel authActionViewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuthActionViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
