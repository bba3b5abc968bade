/*
 * Supplies the key-set flag for MainActivityViewModel as a Dagger factory. get and provide both
 * delegate to KeyModule.provide, and create always returns one shared instance.
 */
package com.dralerix.shamvpn;

import dagger.internal.Factory;

public final class MainActivityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MainActivityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MainActivityViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the single instance is built when create first touches this class, and JVM class
   * initialization makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    static final MainActivityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MainActivityViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
