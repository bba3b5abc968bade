/*
 * Supplies SecureStorage by passing a Context and a Gson, each taken from its own provider, to
 * AppModule's provideSecureStorage.
 */
package com.dralerix.shamvpn.di;

import android.content.Context;

import com.google.gson.Gson;
import com.dralerix.shamvpn.utils.SecureStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideSecureStorageFactory implements Factory<SecureStorage> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private AppModule_ProvideSecureStorageFactory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SecureStorage get() {
    // Both providers are resolved on every call, Context first and then Gson, before the module
    // method runs.
    return provideSecureStorage(contextProvider.get(), gsonProvider.get());
  }

  public static AppModule_ProvideSecureStorageFactory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new AppModule_ProvideSecureStorageFactory(contextProvider, gsonProvider);
  }

  public static SecureStorage provideSecureStorage(Context context, Gson gson) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // get() never hands back a null SecureStorage.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSecureStorage(context, gson));
  }
}
