/*
 * Holds the class-name string that keys MainViewModel's key-set entry.
 */
package com.dralerix.shamvpn.ui.screens;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MainViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dralerix.shamvpn.ui.screens.MainViewModel";
}
