/*
 * Supplies an OkHttpClient from NetworkModule's provideNoAuthOkHttpClient. That method takes no
 * dependencies, so one shared factory object serves every caller of create().
 */
package com.dralerix.shamvpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideNoAuthOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideNoAuthOkHttpClient();
  }

  public static NetworkModule_ProvideNoAuthOkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideNoAuthOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNoAuthOkHttpClient());
  }

  /**
   * INSTANCE is created when this holder class is first loaded, which happens on the first
   * create() call.
   */
  private static final class InstanceHolder {
    static final NetworkModule_ProvideNoAuthOkHttpClientFactory INSTANCE = new NetworkModule_ProvideNoAuthOkHttpClientFactory();
  }
}
