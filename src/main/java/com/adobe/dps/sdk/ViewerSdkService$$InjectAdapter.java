/*
 * Dagger binding that supplies ViewerSdkService instances and fills their NetworkUtils field.
 * attach must run before get or injectMembers, because attach is where the NetworkUtils binding is
 * obtained from the linker; getDependencies reports that binding as a members dependency.
 */
package com.adobe.dps.sdk;

import com.adobe.dpspub.engage.android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger injection adapter for ViewerSdkService.
 */
public final class ViewerSdkService$$InjectAdapter extends Binding<ViewerSdkService>
  implements MembersInjector<ViewerSdkService>, Provider<ViewerSdkService>
{
  private Binding<NetworkUtils> _networkUtils;

  public ViewerSdkService$$InjectAdapter()
  {
    // The provide key is the class name and the members key carries the members/ prefix; false
    // marks the binding as not a singleton, so each get builds a new service.
    super("com.adobe.dps.sdk.ViewerSdkService", "members/com.adobe.dps.sdk.ViewerSdkService", false, ViewerSdkService.class);
  }

  public void attach(Linker linker) {
    this._networkUtils = ((Binding)linker.requestBinding("com.adobe.dpspub.engage.android.utils.NetworkUtils", ViewerSdkService.class));
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this._networkUtils);
  }

  public ViewerSdkService get()
  {
    ViewerSdkService result = new ViewerSdkService();
    injectMembers(result);
    return result;
  }

  public void injectMembers(ViewerSdkService object)
  {
    object._networkUtils = ((NetworkUtils)this._networkUtils.get());
  }
}
