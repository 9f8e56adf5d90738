/*
 * Dagger binding that creates JsonUtils through its no-argument constructor. It has no
 * dependencies, so it overrides neither attach nor getDependencies.
 */
package com.adobe.dpspub.engage.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Binding representing a constructor injection.
 */
public final class JsonUtils$$InjectAdapter extends Binding<JsonUtils> implements Provider<JsonUtils> {

  public JsonUtils$$InjectAdapter() {
    // The true argument marks the binding as singleton-scoped, matching the @Singleton on
    // JsonUtils.
    super("com.adobe.dpspub.engage.android.utils.JsonUtils", "members/com.adobe.dpspub.engage.android.utils.JsonUtils", true, JsonUtils.class);
  }

  @Override
  public JsonUtils get() {
    return new JsonUtils();
  }
}
