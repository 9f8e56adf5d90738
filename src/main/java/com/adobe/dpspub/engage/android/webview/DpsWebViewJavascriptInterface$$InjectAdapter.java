/*
 * Gives Dagger a members-only injector for DpsWebViewJavascriptInterface, whose constructor takes
 * a handler and an overlay id and so cannot be called by the graph. attach resolves the
 * NavigationController, ExternalIntentHandler and ThreadUtils bindings, and getDependencies lists
 * all three as members-injection dependencies. injectMembers then copies each binding's current
 * instance into the matching package-visible field. attach has to run first, since injectMembers
 * reads the binding fields it sets.
 */
package com.adobe.dpspub.engage.android.webview;

import com.adobe.dpspub.engage.android.folioview.controller.NavigationController;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This binding is for dependency injection to work with this object.
 *
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface> implements MembersInjector<DpsWebViewJavascriptInterface> 
{
  private Binding<NavigationController> _navigationController;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  public DpsWebViewJavascriptInterface$$InjectAdapter() 
  {
    // A null provide key means this type can be injected into but never constructed on request.
    super(null, "members/com.adobe.dpspub.engage.android.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) 
  {
    _navigationController = (Binding<NavigationController>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.NavigationController", DpsWebViewJavascriptInterface.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) 
  {
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
  }
  
  @Override
  public void injectMembers(DpsWebViewJavascriptInterface object) 
  {
    // The three assignments are independent of one another, so their order does not matter.
    object._navigationController = _navigationController.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._threadUtils = _threadUtils.get();
  }
}
