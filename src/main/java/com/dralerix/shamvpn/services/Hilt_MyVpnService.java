/*
 * Injects MyVpnService's fields from its service component. componentManager() creates the
 * ServiceComponentManager lazily. inject() asks that manager for the component and casts it to
 * MyVpnService_GeneratedInjector. The injected flag makes later calls do nothing.
 */
package com.dralerix.shamvpn.services;

import android.net.VpnService;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of MyVpnService, in the form Hilt's processor gives it: a VpnService whose fields are
 * injected from a ServiceC component in onCreate, before MyVpnService's own onCreate code runs.
 */
public abstract class Hilt_MyVpnService extends VpnService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked locking: volatile makes a manager built on one thread visible to the others,
    // and the inner check keeps a second one from being built.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    // Protected so a subclass can supply a different manager; componentManager() calls it at most
    // once.
    return new ServiceComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((MyVpnService_GeneratedInjector) this.generatedComponent()).injectMyVpnService(UnsafeCasts.<MyVpnService>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }
}
