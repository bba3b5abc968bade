/*
 * Supplies a Retrofit from NetworkModule's provideRefreshRetrofit, which combines an OkHttpClient
 * and a Gson taken from providers.
 */
package com.dralerix.shamvpn.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRefreshRetrofitFactory implements Factory<Retrofit> {
  /**
   * The client passed in comes from whichever OkHttpClient provider create() receives. This class
   * does not choose between the module's client bindings.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private NetworkModule_ProvideRefreshRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    return provideRefreshRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideRefreshRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideRefreshRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideRefreshRetrofit(OkHttpClient okHttpClient, Gson gson) {
    // Throws a NullPointerException if the module returns null, so get() either yields a Retrofit
    // or fails.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRefreshRetrofit(okHttpClient, gson));
  }
}
