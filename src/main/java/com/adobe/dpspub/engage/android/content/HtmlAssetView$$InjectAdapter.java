/*
 * Dagger members-injection binding for HtmlAssetView. attach looks up bindings for the three
 * injected fields and for the superclass's members injector. getDependencies reports all four as
 * members-injection dependencies. injectMembers fills the fields from those bindings, then hands
 * the object to the superclass binding. attach must have run first, because the binding fields
 * stay null until then.
 */
package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.adobe.dpspub.engage.android.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing members injections
 */
public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView>
  implements MembersInjector<HtmlAssetView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;
  /**
   * Members injector of DpsAbstractWebView, requested by its "members/" key, so inherited fields
   * are injected too.
   */
  private Binding<DpsAbstractWebView> supertype;

  public HtmlAssetView$$InjectAdapter() {
    super(null, "members/com.adobe.dpspub.engage.android.content.HtmlAssetView", false, HtmlAssetView.class);
  }

  /**
   * Links the bindings required by this injector to the ones
   *
   * @param linker used to lookup bindings
   */
  @Override
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory =
      (Binding<ContentLifecycleDelegateFactory>)
        linker.requestBinding("com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegateFactory", HtmlAssetView.class);
    _networkUtils =
      (Binding<NetworkUtils>)
        linker.requestBinding("com.adobe.dpspub.engage.android.utils.NetworkUtils", HtmlAssetView.class);
    _threadUtils =
      (Binding<ThreadUtils>)
        linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", HtmlAssetView.class);
    supertype =
      (Binding<DpsAbstractWebView>)
        linker.requestBinding("members/com.adobe.dpspub.engage.android.webview.DpsAbstractWebView", HtmlAssetView.class, false, true);
  }

  /**
   * Adds members to {@link getBindings} and {@link injectMembersBindings} as
   * required
   *
   * @param getBindings         injectable bindings
   * @param injectMembersBindings members-injection-only bindings
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects datamembers on {@code object}
   *
   * @param object to be injected
   */
  @Override
  public void injectMembers(HtmlAssetView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
    // Runs after the subclass fields are set, completing injection of the inherited fields.
    supertype.injectMembers(object);
  }
}
