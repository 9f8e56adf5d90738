/*
 * Builds FolioArchive instances and fills their injected instance fields from the dependency
 * graph. attach() must run first, because it resolves one binding per dependency and every later
 * call reads those fields. get() calls the no-argument constructor and then injectMembers(), which
 * copies each dependency into the object and finally hands it to Operation's own members binding.
 * The static _persistenceManager is not set here; FolioArchive$$StaticInjection fills it
 * separately.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} implementation which uses Dagger to inject dependencies
 * into the members of a {@code FolioArchive}.
 */
public final class FolioArchive$$InjectAdapter extends Binding<FolioArchive> implements MembersInjector<FolioArchive>, Provider<FolioArchive> {

  /**
   * Each binding field stays null until attach() runs, so get() and injectMembers() depend on the
   * linker having attached this adapter first.
   */
  private Binding<FileUtils> _fileUtils;

  private Binding<SettingsService> _settingsService;

  private Binding<AuthenticationProvider> _authenticationProvider;

  private Binding<LibraryModel> _libraryModel;

  private Binding<BackgroundExecutor> _executor;

  private Binding<DownloadManager> _downloadManager;

  private Binding<MediaPlaybackManager> _mediaPlaybackManager;

  /**
   * Injects the fields FolioArchive inherits from Operation, so those are filled without this
   * adapter knowing them.
   */
  private Binding<Operation> supertype;

  public FolioArchive$$InjectAdapter() {
    // The first key is for providing instances and the second, with the members/ prefix, for field
    // injection; false marks the binding as not a singleton, so each get() builds a new
    // FolioArchive.
    super("com.adobe.dpspub.engage.android.library.operation.FolioArchive", "members/com.adobe.dpspub.engage.android.library.operation.FolioArchive", false, FolioArchive.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are plain fully qualified class names with no qualifier, and FolioArchive.class is
    // recorded as the requester of each binding.
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.FileUtils", FolioArchive.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", FolioArchive.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.adobe.dpspub.engage.android.auth.AuthenticationProvider", FolioArchive.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dpspub.engage.android.library.model.LibraryModel", FolioArchive.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", FolioArchive.class);
    _downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.adobe.dpspub.engage.android.library.operation.DownloadManager", FolioArchive.class);
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.adobe.dpspub.engage.android.content.MediaPlaybackManager", FolioArchive.class);
    // The members/ key asks for Operation's field injector rather than a way to construct an
    // Operation.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dpspub.engage.android.library.operation.Operation", FolioArchive.class, false, true);
  }

  /**
   * Used internally gather dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight go into injectMembersBindings because none is a constructor argument; getBindings
    // is left untouched.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_downloadManager);
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for {@code Provider<FolioArchive>}.
   */
  @Override
  public FolioArchive get() {
    // The constructor is protected, which this adapter can call because it sits in the same
    // package.
    FolioArchive result = new FolioArchive();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<FolioArchive>}.
   */
  @Override
  public void injectMembers(FolioArchive object) {
    // Direct assignment works because these fields are package-private in FolioArchive.
    object._fileUtils = _fileUtils.get();
    object._settingsService = _settingsService.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._libraryModel = _libraryModel.get();
    object._executor = _executor.get();
    object._downloadManager = _downloadManager.get();
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    // Runs after the subclass fields are set, so Operation's injected fields are filled last.
    supertype.injectMembers(object);
  }
}
