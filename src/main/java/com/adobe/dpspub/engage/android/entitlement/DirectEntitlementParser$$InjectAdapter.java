/*
 * Dagger binding that builds DirectEntitlementParser objects and fills in the members they inherit
 * from BaseXmlParser. The linker calls attach first, which requests the supertype's members
 * binding. getDependencies then reports that binding as a members-injection dependency. After
 * that, get and injectMembers can run; supertype stays null until attach has run. get calls the
 * no-argument constructor and then injectMembers, which hands the whole object to the supertype
 * binding.
 */
package com.adobe.dpspub.engage.android.entitlement;

import com.adobe.dpspub.engage.android.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link DirectEntitlementParser}'s constructor and members.
 */
public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser>
    implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {
  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter() {
    // The arguments are the provide key, the members key (the same class name with a "members/"
    // prefix), true to mark the binding as a singleton, and the class that requires it.
    super("com.adobe.dpspub.engage.android.entitlement.DirectEntitlementParser", "members/com.adobe.dpspub.engage.android.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  @Override
  public void attach(Linker linker) {
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/com.adobe.dpspub.engage.android.utils.BaseXmlParser", DirectEntitlementParser.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public DirectEntitlementParser get() {
    // Constructing first and injecting afterwards means no inherited field is set while the
    // constructor runs.
    DirectEntitlementParser result = new DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DirectEntitlementParser object) {
    supertype.injectMembers(object);
  }

}
