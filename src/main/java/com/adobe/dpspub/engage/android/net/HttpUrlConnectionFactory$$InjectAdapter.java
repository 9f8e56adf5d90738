/*
 * Dagger binding that supplies HttpUrlConnectionFactory by calling its no-argument constructor.
 * There are no members to inject, and the true argument marks the binding as singleton, matching
 * the class's @Singleton.
 */
package com.adobe.dpspub.engage.android.net;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * This code is generated automatically by Dagger, do not modify!!
 */
public final class HttpUrlConnectionFactory$$InjectAdapter extends Binding<HttpUrlConnectionFactory> implements Provider<HttpUrlConnectionFactory> {
  public HttpUrlConnectionFactory$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.net.HttpUrlConnectionFactory", "members/com.adobe.dpspub.engage.android.net.HttpUrlConnectionFactory", true, HttpUrlConnectionFactory.class);
  }

  @Override
  public HttpUrlConnectionFactory get() {
    return new HttpUrlConnectionFactory();
  }

}
