/*
 * Declares one method that hands a MyVpnService instance to Dagger so its fields get filled.
 */
package com.dralerix.shamvpn.services;

public interface MyVpnService_GeneratedInjector {
  void injectMyVpnService(MyVpnService myVpnService);
}
