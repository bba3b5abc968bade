/*
 * Supplies SecureStorage objects for Dagger injection by asking the two held providers for a
 * Context and a Gson on each get() call and passing them to newInstance.
 */
package com.dralerix.shamvpn.utils;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SecureStorage_Factory implements Factory<SecureStorage> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * The constructor is private, so create() is the only way to build this factory.
   */
  private SecureStorage_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SecureStorage get() {
    // Nothing is cached here, so each call builds a new SecureStorage.
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static SecureStorage_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new SecureStorage_Factory(contextProvider, gsonProvider);
  }

  public static SecureStorage newInstance(Context context, Gson gson) {
    return new SecureStorage(context, gson);
  }
}
