/*
 * Registers ServerSelectionViewModel in Hilt's view-model maps, keyed by its class name.
 * BindsModule exposes the injected instance as a ViewModel, and KeyModule adds a true flag under
 * the same key.
 */
package com.dralerix.shamvpn.ui.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ServerSelectionViewModel_HiltModules {
  private ServerSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds no code path of its own; the value is the instance Dagger builds for
     * ServerSelectionViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ServerSelectionViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ServerSelectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ServerSelectionViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
