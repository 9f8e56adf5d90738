/*
 * Injects LoadPreview's fields through Dagger's linker. attach() resolves a binding for the image
 * loader, the distribution service, the library model, the folio view utilities, and the members
 * binding of Operation. getDependencies() reports those same five bindings. injectMembers() then
 * copies one value from each binding into the object's fields and hands the object to the
 * Operation binding, which fills the inherited fields. attach() has to run before injectMembers(),
 * because every binding field stays null until then.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.distribution.DistributionService;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LoadPreview$$InjectAdapter extends Binding<LoadPreview> implements MembersInjector<LoadPreview> {
  private Binding<ImageLoader> _imageloader;
  private Binding<DistributionService> _distributionService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<Operation> supertype;

  public LoadPreview$$InjectAdapter() {
    // The provide key is null and the class does not implement Provider, so this binding can only
    // inject members into a LoadPreview; the object itself has to be built through LoadPreview's
    // argument-taking constructor.
    super(null, "members/com.adobe.dpspub.engage.android.library.operation.LoadPreview", false, com.adobe.dpspub.engage.android.library.operation.LoadPreview.class);
  }

  @Override public void attach(Linker linker) {
    _imageloader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", com.adobe.dpspub.engage.android.library.operation.LoadPreview.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("com.adobe.dpspub.engage.android.distribution.DistributionService", com.adobe.dpspub.engage.android.library.operation.LoadPreview.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dpspub.engage.android.library.model.LibraryModel", com.adobe.dpspub.engage.android.library.operation.LoadPreview.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils", com.adobe.dpspub.engage.android.library.operation.LoadPreview.class);
    // The Operation binding is requested by its "members/" key, so it injects the fields declared
    // in Operation rather than creating a new Operation.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dpspub.engage.android.library.operation.Operation", com.adobe.dpspub.engage.android.library.operation.LoadPreview.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_imageloader);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(com.adobe.dpspub.engage.android.library.operation.LoadPreview object) {
    // This runs after construction, so the injected loader replaces the ImageLoader.getInstance()
    // value the constructor assigned.
    object._imageloader = _imageloader.get();
    object._distributionService = _distributionService.get();
    object._libraryModel = _libraryModel.get();
    object._folioViewUtils = _folioViewUtils.get();
    // The supertype goes last and fills _operationManager, _signalFactory and _executor.
    // Operation.postConstruct() needs the signal factory and the manager to be set first.
    supertype.injectMembers(object);
  }
}
