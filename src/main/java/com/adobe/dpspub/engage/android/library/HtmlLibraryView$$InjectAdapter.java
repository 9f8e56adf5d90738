package com.adobe.dpspub.engage.android.library;

import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder<HtmlLibraryView>} which can inject members into instances of
 * {@code HtmlLibraryView}. Note that this only injects the requested directly class, it does
 * not walk up the super class chain to additionally inject members from
 * super classes.
 */
public final class HtmlLibraryView$$InjectAdapter extends Binding<HtmlLibraryView> implements MembersInjector<HtmlLibraryView> {
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;

  public HtmlLibraryView$$InjectAdapter() {
    super(null, "members/com.adobe.dpspub.engage.android.library.HtmlLibraryView", false, HtmlLibraryView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only called once
   * all bindings have been created and all mappings added.
   */
  @Override
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.web.WebViewUtils", HtmlLibraryView.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.ExternalIntentHandler", HtmlLibraryView.class);
  }

  /**
   * Used internally to retrieve the list of dependencies of members
   * that need to be injected.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    injectBindings.add(_webViewUtils);
    injectBindings.add(_externalIntentHandler);
  }

  /**
   * Injects any member fields annotated with @Inject
   */
  @Override
  public void injectMembers(HtmlLibraryView object) {
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
  }

}
