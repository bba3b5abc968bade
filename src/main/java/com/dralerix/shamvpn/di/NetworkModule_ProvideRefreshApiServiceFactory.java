/*
 * Supplies RefreshApiService by handing a Retrofit, taken from the held provider, to
 * NetworkModule's provideRefreshApiService.
 */
package com.dralerix.shamvpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRefreshApiServiceFactory implements Factory<RefreshApiService> {
  /**
   * The Retrofit that arrives here is whatever provider create() was given; nothing in this class
   * ties it to a particular Retrofit binding.
   */
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideRefreshApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RefreshApiService get() {
    return provideRefreshApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideRefreshApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideRefreshApiServiceFactory(retrofitProvider);
  }

  public static RefreshApiService provideRefreshApiService(Retrofit retrofit) {
    // A null service from the module throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRefreshApiService(retrofit));
  }
}
