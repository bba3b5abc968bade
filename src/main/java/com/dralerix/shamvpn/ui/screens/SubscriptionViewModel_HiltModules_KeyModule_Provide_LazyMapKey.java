/*
 * Holds the class-name string that keys SubscriptionViewModel's key-set entry.
 */
package com.dralerix.shamvpn.ui.screens;

public final class SubscriptionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SubscriptionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dralerix.shamvpn.ui.screens.SubscriptionViewModel";
}
