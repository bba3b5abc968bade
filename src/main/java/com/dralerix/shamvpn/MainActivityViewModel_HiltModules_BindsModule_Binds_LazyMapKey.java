/*
 * Holds the view model's fully qualified class name as a string map key.
 */
package com.dralerix.shamvpn;

public final class MainActivityViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.dralerix.shamvpn.MainActivityViewModel";

  static MainActivityViewModel keepFieldType;
}
