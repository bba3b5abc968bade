/*
 * Holds the same class-name string as the key that KeyModule.provide uses.
 */
package com.dralerix.shamvpn;

public final class MainActivityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dralerix.shamvpn.MainActivityViewModel";

  static MainActivityViewModel keepFieldType;
}
