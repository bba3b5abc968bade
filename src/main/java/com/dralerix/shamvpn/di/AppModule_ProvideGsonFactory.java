/*
 * Builds a new Gson through AppModule on every get(); the factory keeps no instance of its own.
 * checkNotNullFromProvides throws if the provider method returns null.
 */
package com.dralerix.shamvpn.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the app's Gson through AppModule. It takes no dependencies, so one shared instance of
 * this factory is enough.
 */
public final class AppModule_ProvideGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return provideGson();
  }

  public static AppModule_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGson());
  }

  /**
   * INSTANCE is created when create() is first called, and the JVM's class initialisation makes
   * that thread-safe.
   */
  private static final class InstanceHolder {
    static final AppModule_ProvideGsonFactory INSTANCE = new AppModule_ProvideGsonFactory();
  }
}
