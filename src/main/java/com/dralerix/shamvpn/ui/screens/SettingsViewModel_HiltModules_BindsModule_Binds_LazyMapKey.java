/*
 * Holds the class-name string that keys SettingsViewModel's binds-map entry.
 */
package com.dralerix.shamvpn.ui.screens;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dralerix.shamvpn.ui.screens.SettingsViewModel";
}
