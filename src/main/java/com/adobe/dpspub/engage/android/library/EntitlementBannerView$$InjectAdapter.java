package com.adobe.dpspub.engage.android.library;

import com.adobe.dpspub.engage.android.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder<EntitlementBannerView>} which can inject members into instances of
 * {@code EntitlementBannerView}. Note that this only injects the requested directly class, it does
 * not walk up the super class chain to additionally inject members from
 * super classes.
 */
public final class EntitlementBannerView$$InjectAdapter extends Binding<EntitlementBannerView> implements MembersInjector<EntitlementBannerView> {
  private Binding<WebViewUtils> _webViewUtils;

  public EntitlementBannerView$$InjectAdapter() {
    super(null, "members/com.adobe.dpspub.engage.android.library.EntitlementBannerView", false, EntitlementBannerView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only called once
   * all bindings have been created and all mappings added.
   */
  @Override
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.web.WebViewUtils", EntitlementBannerView.class);
  }

  /**
   * Used internally to retrieve the list of dependencies of members
   * that need to be injected.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    injectBindings.add(_webViewUtils);
  }

  /**
   * Injects any member fields annotated with @Inject
   */
  @Override
  public void injectMembers(EntitlementBannerView object) {
    object._webViewUtils = _webViewUtils.get();
  }

}
