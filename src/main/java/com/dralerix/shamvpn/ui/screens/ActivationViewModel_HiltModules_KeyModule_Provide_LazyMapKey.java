/*
 * Records the ActivationViewModel class name that keys its key-set entry, plus a field of that
 * type.
 */
package com.dralerix.shamvpn.ui.screens;

public final class ActivationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dralerix.shamvpn.ui.screens.ActivationViewModel";

  static ActivationViewModel keepFieldType;
}
