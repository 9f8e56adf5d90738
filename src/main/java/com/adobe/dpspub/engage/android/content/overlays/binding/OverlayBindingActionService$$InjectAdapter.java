/*
 * Dagger binding that builds OverlayBindingActionService. attach asks the linker for the
 * BackgroundExecutor and ActivityLifecycleService bindings. get passes the executor to the
 * constructor and then calls injectMembers to set the lifecycle field. attach must run before get,
 * injectMembers or getDependencies, because all three read the fields it fills.
 */
package com.adobe.dpspub.engage.android.content.overlays.binding;

import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OverlayBindingActionService$$InjectAdapter extends Binding<OverlayBindingActionService> implements MembersInjector<OverlayBindingActionService>, Provider<OverlayBindingActionService> {
 private Binding<BackgroundExecutor> executorBinding;
 private Binding<ActivityLifecycleService> activityLifecycleServiceBinding;

 public OverlayBindingActionService$$InjectAdapter() {
 // The first key is for provision and the second for members injection; true marks the binding as
 // a singleton, matching the class's @Singleton.
 super("com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService", "members/com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService", true, OverlayBindingActionService.class);
 }

 @SuppressWarnings("unchecked")
 @Override public void attach(Linker linker) {
 executorBinding = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", OverlayBindingActionService.class);
 activityLifecycleServiceBinding = (Binding<ActivityLifecycleService>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.ActivityLifecycleService", OverlayBindingActionService.class);
 }

 /**
  * The executor is a constructor argument, so it goes in the get set; the lifecycle service is
  * field-injected, so it goes in the members set.
  */
 @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
 getBindings.add(executorBinding);
 injectMembersBindings.add(activityLifecycleServiceBinding);
 }

 @Override public OverlayBindingActionService get() {
 // The service constructor already runs graph injection on itself, so injectMembers assigns the
 // lifecycle field a second time.
 OverlayBindingActionService result = new OverlayBindingActionService(executorBinding.get());
 injectMembers(result);
 return result;
 }

 @Override public void injectMembers(OverlayBindingActionService object) {
 object._activityLifecycleService = activityLifecycleServiceBinding.get();
 }
}
