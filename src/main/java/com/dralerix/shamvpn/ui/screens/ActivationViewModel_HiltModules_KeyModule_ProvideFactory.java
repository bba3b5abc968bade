/*
 * Supplies the key-set marker for ActivationViewModel as a Dagger factory. create returns one
 * shared instance, built when InstanceHolder is first loaded. get boxes the true returned by
 * KeyModule.provide.
 */
package com.dralerix.shamvpn.ui.screens;

import dagger.internal.Factory;

public final class ActivationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ActivationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ActivationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ActivationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ActivationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
