/*
 * Creates VpnStateViewModel, which needs no dependencies. One stateless factory is shared through
 * a holder class, and each get() constructs a new view model.
 */
package com.dralerix.shamvpn.ui.screens;

import dagger.internal.Factory;

public final class VpnStateViewModel_Factory implements Factory<VpnStateViewModel> {
  @Override
  public VpnStateViewModel get() {
    return newInstance();
  }

  public static VpnStateViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VpnStateViewModel newInstance() {
    return new VpnStateViewModel();
  }

  private static final class InstanceHolder {
    static final VpnStateViewModel_Factory INSTANCE = new VpnStateViewModel_Factory();
  }
}
