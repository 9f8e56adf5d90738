/*
 * Injects the five @Inject fields of an ArticleParse that already exists, then delegates to the
 * Operation members binding so the superclass's injected fields are filled as well. The null
 * provide key in the constructor means this adapter offers member injection only and never creates
 * ArticleParse objects. attach must run first to resolve each binding, and getDependencies reports
 * all six, the supertype included, as member-injection dependencies.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.foliomodel.parser.FolioXmlReader;
import com.adobe.dpspub.engage.android.logging.LoggingService;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleParse$$InjectAdapter extends Binding<ArticleParse>
    implements MembersInjector<ArticleParse> {

  private Binding<FolioXmlReader> _folioXmlReader;

  private Binding<StreamFactory> _streamFactory;

  private Binding<FileUtils> _fileUtils;

  private Binding<PersistenceManager> _persistenceManager;

  private Binding<LoggingService> _loggingService;

  private Binding<Operation> supertype;

  public ArticleParse$$InjectAdapter() {
    // false means the binding is not a singleton.
    super(null, "members/com.adobe.dpspub.engage.android.library.operation.ArticleParse", false, ArticleParse.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.adobe.dpspub.engage.android.foliomodel.parser.FolioXmlReader", ArticleParse.class);
    _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.factories.StreamFactory", ArticleParse.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.FileUtils", ArticleParse.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dpspub.engage.android.persistence.PersistenceManager", ArticleParse.class);
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.adobe.dpspub.engage.android.logging.LoggingService", ArticleParse.class);
    // Requested under the members/ key and with two extra flags, unlike the requests above, so it
    // provides field injection for the Operation superclass rather than an Operation instance.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dpspub.engage.android.library.operation.Operation", ArticleParse.class, false, true);
  }

  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_streamFactory);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleParse object) {
    object._folioXmlReader = _folioXmlReader.get();
    object._streamFactory = _streamFactory.get();
    object._fileUtils = _fileUtils.get();
    object._persistenceManager = _persistenceManager.get();
    object._loggingService = _loggingService.get();
    // The superclass's fields are injected last, after this class's own five.
    supertype.injectMembers(object);
  }
}
