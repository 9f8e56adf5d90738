/*
 * Wires a TransactionApi singleton into the Dagger object graph. attach looks up one binding per
 * injected field, plus a members binding for the JsApiService superclass, and getDependencies
 * reports all six as member-injection dependencies. get builds an instance with the no-argument
 * constructor and hands it to injectMembers, which fills the five fields from their bindings and
 * then lets the superclass binding inject its own members. attach must run before get or
 * injectMembers, because the binding fields stay null until then.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.library.operation.OperationManager;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for public class com.adobe.dpspub.engage.android.jsapi.TransactionApi
 *
 * Note: This class was generated using the Dagger tool. Modifications will be
 * discarded during a rebuild. To edit the contents of this class, edit the
 * constructor, injections or scoped directive in the public class
 * com.adobe.dpspub.engage.android.jsapi.TransactionApi.  For more information
 * see the <a href='http://square.github.com/dagger' target='_top'>Dagger web
 * site</a>.
 */
public final class TransactionApi$$InjectAdapter
    extends Binding<TransactionApi>
    implements MembersInjector<TransactionApi>, Provider<TransactionApi> {
  /**
   * Holds the binding for one of the five fields injected into TransactionApi. Each of these is
   * null until attach runs, and injectMembers calls get on each one for every injection.
   */
  private Binding<OperationFactory> _libraryOperationFactory;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<LibraryModel> _libraryModel;
  private Binding<OperationManager> _operationManager;
  private Binding<BackgroundExecutor> _executor;
  /**
   * Members binding for JsApiService, used to inject the fields declared in the superclass after
   * this class's own fields are set.
   */
  private Binding<JsApiService> supertype;

  /**
   * Registers the binding under the class name as the provide key and under the members/-prefixed
   * name as the members key. The true flag marks it as a singleton binding, which matches the
   * Singleton annotation on TransactionApi.
   */
  public TransactionApi$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.jsapi.TransactionApi", "members/com.adobe.dpspub.engage.android.jsapi.TransactionApi", true, com.adobe.dpspub.engage.android.jsapi.TransactionApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each request is keyed by the fully qualified type name of the field and names TransactionApi
    // as the class that requires it.
    _libraryOperationFactory = (Binding<OperationFactory>)linker.requestBinding("com.adobe.dpspub.engage.android.library.operation.OperationFactory", com.adobe.dpspub.engage.android.jsapi.TransactionApi.class);
    _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("com.adobe.dpspub.engage.android.auth.AuthenticationProvider", com.adobe.dpspub.engage.android.jsapi.TransactionApi.class);
    _libraryModel = (Binding<LibraryModel>)linker.requestBinding("com.adobe.dpspub.engage.android.library.model.LibraryModel", com.adobe.dpspub.engage.android.jsapi.TransactionApi.class);
    _operationManager = (Binding<OperationManager>)linker.requestBinding("com.adobe.dpspub.engage.android.library.operation.OperationManager", com.adobe.dpspub.engage.android.jsapi.TransactionApi.class);
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", com.adobe.dpspub.engage.android.jsapi.TransactionApi.class);
    // The superclass is requested by its members key, so only its field injection is linked, not a
    // way to construct it.
    supertype = (Binding<JsApiService>)linker.requestBinding("members/com.adobe.dpspub.engage.android.jsapi.JsApiService", com.adobe.dpspub.engage.android.jsapi.TransactionApi.class, false, true);
  }

  /**
   * Used internally to collect dependencies at compile time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Everything goes into the member-injection set and nothing into getBindings, because the
    // constructor takes no arguments and every dependency arrives through a field.
    injectMembersBindings.add(_libraryOperationFactory);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TransactionApi get() {
    // Construction and injection are separate steps: the no-argument constructor runs first, and
    // injectMembers fills the fields before the instance is returned.
    TransactionApi result = new TransactionApi();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TransactionApi object) {
    // Each get pulls the current instance from its linked binding. The superclass members are
    // injected last, after these five fields.
    object._libraryOperationFactory = _libraryOperationFactory.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._libraryModel = _libraryModel.get();
    object._operationManager = _operationManager.get();
    object._executor = _executor.get();
    supertype.injectMembers(object);
  }

}
