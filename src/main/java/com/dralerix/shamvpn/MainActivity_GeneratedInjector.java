/*
 * ActivityC implements this to expose injection of a MainActivity.
 */
package com.dralerix.shamvpn;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
