/*
 * Dagger members injector for RegisterReceipt, which is created with its own constructor rather
 * than by Dagger, hence the null provide key and no get method. attach resolves the
 * EntitlementService binding and the members binding of the Operation superclass. injectMembers
 * sets the service field first and then lets the superclass binding inject Operation's own fields.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RegisterReceipt$$InjectAdapter extends Binding<RegisterReceipt> implements MembersInjector<RegisterReceipt> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RegisterReceipt$$InjectAdapter() {
    super(null, "members/com.adobe.dpspub.engage.android.library.operation.RegisterReceipt", false, RegisterReceipt.class);
  }

  @Override public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dpspub.engage.android.entitlement.EntitlementService", RegisterReceipt.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dpspub.engage.android.library.operation.Operation", RegisterReceipt.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(RegisterReceipt object) {
    object._entitlementService = _entitlementService.get();
    // Without this call, fields declared in Operation would not be injected into RegisterReceipt
    // instances.
    supertype.injectMembers(object);
  }
}
