/*
 * Supplies the key-set marker for MainServerSelectionViewModel as a Dagger factory. create returns
 * one shared instance, built when InstanceHolder is first loaded. get boxes the true returned by
 * KeyModule.provide.
 */
package com.dralerix.shamvpn.ui.screens;

import dagger.internal.Factory;

public final class MainServerSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MainServerSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MainServerSelectionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MainServerSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MainServerSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
