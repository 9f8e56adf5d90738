/*
 * Dagger binding that creates NotificationHelper through its no-argument constructor. It has no
 * dependencies to link, and the true flag makes the graph keep a single instance.
 */
package com.adobe.dpspub.engage.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Binding representing a constructor injection.
 */
public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper> implements Provider<NotificationHelper> {

  public NotificationHelper$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.utils.NotificationHelper", "members/com.adobe.dpspub.engage.android.utils.NotificationHelper", true, NotificationHelper.class);
  }

  @Override
  public NotificationHelper get() {
    return new NotificationHelper();
  }
}
