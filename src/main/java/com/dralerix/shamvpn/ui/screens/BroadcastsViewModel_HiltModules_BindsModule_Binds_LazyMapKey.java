/*
 * Records the BroadcastsViewModel class name that keys its map binding, plus a field of that type.
 */
package com.dralerix.shamvpn.ui.screens;

public final class BroadcastsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.dralerix.shamvpn.ui.screens.BroadcastsViewModel";

  static BroadcastsViewModel keepFieldType;
}
