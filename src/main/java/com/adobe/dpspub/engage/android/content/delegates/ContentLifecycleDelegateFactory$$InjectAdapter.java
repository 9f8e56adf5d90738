/*
 * Dagger binding that supplies ContentLifecycleDelegateFactory by calling its no-argument
 * constructor; the true flag marks it as a singleton, matching the class's @Singleton annotation.
 */
package com.adobe.dpspub.engage.android.content.delegates;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ContentLifecycleDelegateFactory$$InjectAdapter extends Binding<ContentLifecycleDelegateFactory> implements Provider<ContentLifecycleDelegateFactory> {

  public ContentLifecycleDelegateFactory$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegateFactory", "members/com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegateFactory", true, ContentLifecycleDelegateFactory.class);
  }

  @Override
  public ContentLifecycleDelegateFactory get() {
    return new ContentLifecycleDelegateFactory();
  }

}
