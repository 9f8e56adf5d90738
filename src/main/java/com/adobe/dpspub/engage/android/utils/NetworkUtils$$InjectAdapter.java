/*
 * Dagger binding that builds NetworkUtils from three injected dependencies. The linker calls
 * attach to look up each dependency's binding by its key string. getDependencies reports those
 * bindings to the object graph. get then takes an instance from each and passes them to the
 * constructor.
 */
package com.adobe.dpspub.engage.android.utils;

import android.app.Application;
import android.net.ConnectivityManager;

import com.adobe.dpspub.engage.android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Binding representing a constructor injection.
 */
public final class NetworkUtils$$InjectAdapter extends Binding<NetworkUtils> implements Provider<NetworkUtils> {
  /**
   * These fields stay null until attach runs. get relies on attach having filled them.
   */
  private Binding<SignalFactory> signalFactory;
  private Binding<ConnectivityManager> connectivityManager;
  private Binding<Application> app;

  public NetworkUtils$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.utils.NetworkUtils", "members/com.adobe.dpspub.engage.android.utils.NetworkUtils", true, NetworkUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    // The keys are fully qualified type names. NetworkUtils.class is recorded as the class that
    // requires each binding.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", NetworkUtils.class);
    connectivityManager = (Binding<ConnectivityManager>) linker.requestBinding("android.net.ConnectivityManager", NetworkUtils.class);
    app = (Binding<Application>) linker.requestBinding("android.app.Application", NetworkUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(signalFactory);
    getBindings.add(connectivityManager);
    getBindings.add(app);
  }

  @Override
  public NetworkUtils get() {
    // The argument order must match the NetworkUtils constructor: signal factory, then
    // connectivity manager, then application.
    return new NetworkUtils(signalFactory.get(), connectivityManager.get(), app.get());
  }
}
