/*
 * Gives Dagger a binding for DpsWebViewClient that can both create the client and fill its
 * injected fields. attach looks up the NetworkUtils and NavigationController bindings through the
 * linker, and getDependencies reports both as members-injection dependencies. get builds a client
 * and passes it to injectMembers, which copies each binding's current instance into the client's
 * package-visible fields. attach has to run before get or injectMembers, because both read the
 * binding fields it sets.
 */
package com.adobe.dpspub.engage.android.webview;

import com.adobe.dpspub.engage.android.folioview.controller.NavigationController;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This binding is for dependency injection to work with this object.
 *
 */
public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements MembersInjector<DpsWebViewClient>, Provider<DpsWebViewClient> 
{
  private Binding<NavigationController> _navigationController;
  private Binding<NetworkUtils> _networkUtils;

  public DpsWebViewClient$$InjectAdapter() 
  {
    // The false flag marks this binding as not a singleton, so each get call builds a new client
    // rather than reusing one.
    super("com.adobe.dpspub.engage.android.webview.DpsWebViewClient", "members/com.adobe.dpspub.engage.android.webview.DpsWebViewClient", false, DpsWebViewClient.class);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) 
  {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.NetworkUtils", DpsWebViewClient.class);
    // Each key is the fully qualified class name of the dependency, and DpsWebViewClient is passed
    // as the type that needs it.
    _navigationController = (Binding<NavigationController>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.NavigationController", DpsWebViewClient.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) 
  {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_navigationController);
  }
  
  @Override
  public DpsWebViewClient get() 
  {
    DpsWebViewClient result = new DpsWebViewClient();
    injectMembers(result);
    return result;
  }
  
  @Override
  public void injectMembers(DpsWebViewClient object) 
  {
    object._networkUtils = _networkUtils.get();
    object._navigationController = _navigationController.get();
  }
}
