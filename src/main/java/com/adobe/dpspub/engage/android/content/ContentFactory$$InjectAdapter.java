package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.pdf.PdfManager;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding và tiêm phụ thuộc vào {@link ContentFactory}
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory> {
  /**
   * Phụ thuộc vào {@link ContentFactory#_rendererFactory}
   */
  private Binding<RendererFactory> _rendererFactory;
  /**
   * Phụ thuộc vào {@link ContentFactory#_folioViewUtils}
   */
  private Binding<FolioViewUtils> _folioViewUtils;
  /**
   * Phụ thuộc vào {@link ContentFactory#_bitmapFactory}
   */
  private Binding<BitmapFactory> _bitmapFactory;
  /**
   * Phụ thuộc vào {@link ContentFactory#_pdfManager}
   */
  private Binding<PdfManager> _pdfManager;
  /**
   * Phụ thuộc vào {@link ContentFactory#_folioViewModel}
   */
  private Binding<FolioViewModel> _folioViewModel;
  /**
   * Phụ thuộc vào {@link ContentFactory#_signalFactory}
   */
  private Binding<SignalFactory> _signalFactory;
  /**
   * Phụ thuộc vào {@link ContentFactory#_activityLifecycleService}
   */
  private Binding<ActivityLifecycleService> _activityLifecycleService;

  public ContentFactory$$InjectAdapter()
  {
    // Dagger 1 keys: the provide key and the members key both use the fully qualified class name.
    // The true flag marks the binding as singleton to match @Singleton on the class. Renaming or
    // moving ContentFactory means these strings must change too.
    super("com.adobe.dpspub.engage.android.content.ContentFactory", "members/com.adobe.dpspub.engage.android.content.ContentFactory", true, ContentFactory.class);
  }

  /**
   * Yêu cầu các ràng buộc phụ thuộc từ linker.
   * 
   * @param linker bộ liên kết
   */
  @Override
  public void attach(Linker linker) {
    // Each key must equal the name under which the linker registers that type, or linking fails.
    // ContentFactory.class is passed only as the requiring class for error reporting.
    _rendererFactory = (Binding<RendererFactory>)linker.requestBinding("com.adobe.dpspub.engage.android.content.RendererFactory", ContentFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils", ContentFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("com.adobe.dpspub.engage.android.image.BitmapFactory", ContentFactory.class);
    _pdfManager = (Binding<PdfManager>)linker.requestBinding("com.adobe.dpspub.engage.android.pdf.PdfManager", ContentFactory.class);
    _folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("com.adobe.dpspub.engage.android.folioview.model.FolioViewModel", ContentFactory.class);
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", ContentFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.ActivityLifecycleService", ContentFactory.class);
  }

  /**
   * Thêm các phụ thuộc vào tập hợp.
   * 
   * @param getBindings ràng buộc cho get() (không dùng)
   * @param injectMembersBindings ràng buộc cho injectMembers()
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only injectMembersBindings is filled. get() uses the no-arg constructor, so construction
    // itself needs nothing and getBindings stays empty.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_activityLifecycleService);
  }

  /**
   * Tiêm vào mỗi trường tiêm của {@link ContentFactory}.
   * 
   * @param object mục tiêu
   */
  @Override
  public void injectMembers(ContentFactory object) {
    // The adapter writes the fields directly, so they must stay non-private and the adapter must
    // stay in the same package. Each field's binding must be attached before this runs.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
  }

  /**
   * Tạo một {@link ContentFactory} mới và tiêm các phụ thuộc của nó.
   */
  @Override
  public ContentFactory get() {
    // Builds a new instance on every call. Any reuse implied by the singleton flag happens outside
    // this method.
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }
}
