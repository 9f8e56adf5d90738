/*
 * Dagger binding that fills WebOverlayView's injectable members but cannot create instances.
 * attach resolves the delegate-factory binding and the superclass members binding. getDependencies
 * reports both. injectMembers sets the field, then fills inherited fields. attach must run before
 * injectMembers, since both bindings are null until then.
 */
package com.adobe.dpspub.engage.android.content.overlays.web;

import com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.dpspub.engage.android.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for WebOverlayView.
 */
public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView> implements MembersInjector<WebOverlayView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<DpsAbstractWebView> supertype;

  public WebOverlayView$$InjectAdapter() {
    // No provide key and a "members/" key: this binding only injects into existing objects, is not
    // a singleton, and is required by WebOverlayView.
    super(null, "members/com.adobe.dpspub.engage.android.content.overlays.web.WebOverlayView", false, WebOverlayView.class);
  }

  @Override public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class);
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.adobe.dpspub.engage.android.webview.DpsAbstractWebView", WebOverlayView.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(WebOverlayView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    // Own field first, then the superclass members binding fills fields declared in
    // DpsAbstractWebView.
    supertype.injectMembers(object);
  }

}
