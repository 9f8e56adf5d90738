/*
 * Wires FolioActivity into a Dagger object graph. The linker first calls attach, which looks up
 * one binding per injected collaborator of FolioActivity (nineteen of them) by fully qualified key
 * string, plus the members binding of DpsActivity. getDependencies then reports those bindings as
 * graph edges. injectMembers copies each binding's current value into the matching package-visible
 * field of the activity, so it and get only work after attach has filled the binding fields. The
 * key strings and field pairs must stay in step with the @Inject fields declared in FolioActivity,
 * or injection fails or leaves a field unset.
 */
package com.adobe.dpspub.engage.android.folioview;

import com.adobe.dpspub.engage.android.content.ContentFactory;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.content.RendererFactory;
import com.adobe.dpspub.engage.android.foliomodel.parser.FolioXmlReader;
import com.adobe.dpspub.engage.android.folioview.controller.NavigationController;
import com.adobe.dpspub.engage.android.folioview.controller.ViewControllerFactory;
import com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector;
import com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureListener;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.image.BitmapPool;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.pdf.PdfManager;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.DpsActivity;
import com.adobe.dpspub.engage.android.utils.StorageUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing members injection.
 */
public final class FolioActivity$$InjectAdapter extends Binding<FolioActivity>
    implements MembersInjector<FolioActivity>, Provider<FolioActivity> {

  /**
   * Resolves every dependency by its key string and records FolioActivity as the requester, which
   * the linker can use when reporting a missing binding. Each result is cast to the typed Binding
   * held in the matching field below.
   */
  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.utils.DeviceUtils", FolioActivity.class);
    _navigationController = (Binding<NavigationController>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.folioview.controller.NavigationController", FolioActivity.class);
    _contentFactory = (Binding<ContentFactory>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.content.ContentFactory", FolioActivity.class);
    _folioXmlReader = (Binding<FolioXmlReader>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.foliomodel.parser.FolioXmlReader", FolioActivity.class);
    _controllerFactory = (Binding<ViewControllerFactory>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.folioview.controller.ViewControllerFactory", FolioActivity.class);
    _libraryModel = (Binding<LibraryModel>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.library.model.LibraryModel", FolioActivity.class);
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.library.operation.OperationFactory", FolioActivity.class);
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", FolioActivity.class);
    _viewModel = (Binding<FolioViewModel>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.folioview.model.FolioViewModel", FolioActivity.class);
    _rendererFactory = (Binding<RendererFactory>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.content.RendererFactory", FolioActivity.class);
    _bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.image.BitmapFactory", FolioActivity.class);
    _bitmapPool = (Binding<BitmapPool>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.image.BitmapPool", FolioActivity.class);
    _pdfManager = (Binding<PdfManager>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.pdf.PdfManager", FolioActivity.class);
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.content.MediaPlaybackManager", FolioActivity.class);
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.persistence.PersistenceManager", FolioActivity.class);
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", FolioActivity.class);
    _storageUtils = (Binding<StorageUtils>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.utils.StorageUtils", FolioActivity.class);
    _gestureDetector = (Binding<FolioViewGestureDetector>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector", FolioActivity.class);
    _gestureListener = (Binding<FolioViewGestureListener>)linker.requestBinding(
        "com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureListener", FolioActivity.class);
    // The "members/" key asks for DpsActivity's members-injection binding rather than a provider
    // of DpsActivity. The extra arguments mark it as not required to have injections and as a
    // library binding, so a superclass with nothing to inject does not fail linking.
    supertype = (Binding<DpsActivity>)linker.requestBinding(
        "members/com.adobe.dpspub.engage.android.utils.DpsActivity", FolioActivity.class,
        false, true);
  }

  /**
   * Only the injectMembersBindings set is filled, because this adapter never asks the graph to
   * provide an instance through getBindings. Every field binding, including the supertype one,
   * appears here so the graph can check and order them.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_viewModel);
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_bitmapPool);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_gestureListener);
    injectMembersBindings.add(supertype);
  }

  /**
   * Builds a fresh activity with its no-argument constructor and then injects its fields, so each
   * call yields a new instance rather than a shared one.
   */
  @Override public FolioActivity get() {
    FolioActivity result = new FolioActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns each field from its binding's get, so each field receives whatever instance that
   * binding supplies, shared or new. Assignment order follows the field declarations. A binding
   * that attach has not yet set is null here and would fail.
   */
  @Override public void injectMembers(FolioActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._navigationController = _navigationController.get();
    object._contentFactory = _contentFactory.get();
    object._folioXmlReader = _folioXmlReader.get();
    object._controllerFactory = _controllerFactory.get();
    object._libraryModel = _libraryModel.get();
    object._operationFactory = _operationFactory.get();
    object._executor = _executor.get();
    object._viewModel = _viewModel.get();
    object._rendererFactory = _rendererFactory.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._bitmapPool = _bitmapPool.get();
    object._pdfManager = _pdfManager.get();
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    object._persistenceManager = _persistenceManager.get();
    object._threadUtils = _threadUtils.get();
    object._storageUtils = _storageUtils.get();
    object._gestureDetector = _gestureDetector.get();
    object._gestureListener = _gestureListener.get();
    // Runs after the subclass fields so the DpsActivity members binding can fill the inherited
    // injected fields on the same object.
    supertype.injectMembers(object);
  }

  private Binding<DeviceUtils> _deviceUtils;
  private Binding<NavigationController> _navigationController;
  private Binding<ContentFactory> _contentFactory;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<LibraryModel> _libraryModel;
  private Binding<OperationFactory> _operationFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<FolioViewModel> _viewModel;
  private Binding<RendererFactory> _rendererFactory;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<BitmapPool> _bitmapPool;
  private Binding<PdfManager> _pdfManager;
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FolioViewGestureDetector> _gestureDetector;
  private Binding<FolioViewGestureListener> _gestureListener;
  /**
   * Members binding for the DpsActivity superclass. It is used only to inject inherited fields,
   * never to construct an object.
   */
  private Binding<DpsActivity> supertype;

  public FolioActivity$$InjectAdapter() {
    // The first key is the provider key and the second is the "members/" key for this class. false
    // marks the binding as not a singleton, and the class literal is kept for error reporting.
    super("com.adobe.dpspub.engage.android.folioview.FolioActivity", "members/com.adobe.dpspub.engage.android.folioview.FolioActivity", false, FolioActivity.class);
  }

}
