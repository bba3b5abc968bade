/*
 * Exposes KeyModule.provide() as a Factory of Boolean for the key-set map. The factory is
 * stateless, so create() always returns one shared instance.
 */
package com.dralerix.shamvpn.ui.screens;

import dagger.internal.Factory;

public final class SubscriptionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SubscriptionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SubscriptionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class builds the shared instance lazily and thread-safely the first time create()
   * runs.
   */
  private static final class InstanceHolder {
    static final SubscriptionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubscriptionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
