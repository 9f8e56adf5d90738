/*
 * Lets Dagger create and fill ApplicationOpenHelper instances. attach must run first to resolve
 * the Context, UpgradeHelper and superclass-members bindings. get then builds the helper from the
 * Context and calls injectMembers, which sets _upgradeHelper and hands the object to the
 * superclass members binding.
 */
package com.adobe.dpspub.engage.android.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
  private Binding<Context> context;
  private Binding<UpgradeHelper> upgradeHelper;
  private Binding<OrmLiteSqliteOpenHelper> supertype;

  public ApplicationOpenHelper$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching @Singleton on the class.
    super("com.adobe.dpspub.engage.android.persistence.ApplicationOpenHelper", "members/com.adobe.dpspub.engage.android.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class);
    upgradeHelper = (Binding<UpgradeHelper>) linker.requestBinding("com.adobe.dpspub.engage.android.persistence.UpgradeHelper", ApplicationOpenHelper.class);
    supertype = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context is a get dependency because the constructor needs it; the other two are needed only
    // for member injection.
    getBindings.add(context);
    injectMembersBindings.add(upgradeHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ApplicationOpenHelper get() {
    ApplicationOpenHelper result = new ApplicationOpenHelper(context.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ApplicationOpenHelper object) {
    object._upgradeHelper = upgradeHelper.get();
    supertype.injectMembers(object);
  }
}
