/*
 * SingletonC implements this to expose injection of MyApplication.
 */
package com.dralerix.shamvpn;

public interface MyApplication_GeneratedInjector {
    void injectMyApplication(MyApplication myApplication);
}
