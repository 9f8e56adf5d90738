/*
 * Dagger members injector for FolioParse: attach asks the linker for an OperationFactory binding
 * and for the members binding of the Operation superclass. getDependencies reports both so the
 * graph can validate and link them. injectMembers fills the factory field on an existing
 * FolioParse, then lets the superclass binding inject its own fields.
 */
package com.adobe.dpspub.engage.android.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to members/com.adobe.dpspub.engage.android.library.operation.FolioParse
 */
public final class FolioParse$$InjectAdapter extends Binding<FolioParse> implements MembersInjector<FolioParse> {
    private Binding<OperationFactory> _operationFactory;
    private Binding<Operation> supertype;

    public FolioParse$$InjectAdapter() {
        // A null provide key with a members key makes this binding inject fields into an already
        // constructed FolioParse rather than create one; false marks it as not a singleton.
        super(null, "members/com.adobe.dpspub.engage.android.library.operation.FolioParse", false, FolioParse.class);
    }
    @Override public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.library.operation.OperationFactory", FolioParse.class);
        supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dpspub.engage.android.library.operation.Operation", FolioParse.class, false, true);
    }
    @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
        injectMembers.add(_operationFactory);
        injectMembers.add(supertype);
    }
    @Override public void injectMembers(FolioParse object) {
        object._operationFactory = _operationFactory.get();
        // Runs after the subclass field so the Operation superclass fields are injected on the
        // same object.
        supertype.injectMembers(object);
    }
}
