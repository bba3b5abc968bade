/*
 * Holds the fully qualified class name that keys the ServerSelectionViewModel binds-map entry.
 */
package com.dralerix.shamvpn.ui.screens;

public final class ServerSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ServerSelectionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dralerix.shamvpn.ui.screens.ServerSelectionViewModel";
}
