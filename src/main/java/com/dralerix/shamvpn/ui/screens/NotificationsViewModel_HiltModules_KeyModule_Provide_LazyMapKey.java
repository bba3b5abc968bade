/*
 * Holds the same class-name key for the NotificationsViewModel entry in the key-set map.
 */
package com.dralerix.shamvpn.ui.screens;

public final class NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NotificationsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dralerix.shamvpn.ui.screens.NotificationsViewModel";
}
