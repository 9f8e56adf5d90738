/*
 * Loads the folio's library preview image as an Operation. doWork() asks the distribution service
 * for the preview URL for the folio and orientation, then looks up the image loader's disc-cache
 * file for that URL. If the file is missing, it downloads the image synchronously. When it
 * succeeds, it stores the file's absolute path for getPreviewImagePath(). A failed download
 * throws, and the base run() turns that into the FAILED state.
 */
package com.adobe.dpspub.engage.android.library.operation;

import android.graphics.Bitmap;
import android.os.Process;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.distribution.DistributionService;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * Makes sure the library preview image of a folio is in the image loader's disc cache
 * and exposes the local path of the cached file.
 */
public class LoadPreview extends Operation<Void> {

  /**
   * Null until doWork() succeeds, and it stays null if the download fails.
   */
  private String _previewImagePath;

  @Inject
  ImageLoader _imageloader;
  @Inject
  DistributionService _distributionService;
  @Inject
  LibraryModel _libraryModel;
  @Inject
  FolioViewUtils _folioViewUtils;

  private Folio _folio;
  
  private Orientation _orientation;

  /**
   * super(false) marks the operation as not state-changing. The width and height arguments are not
   * stored.
   */
  protected LoadPreview(Folio folio, Orientation orientation, int previewWidth, int previewHeight) {
    super(false);

    _folio = folio;
    _orientation = orientation;
    _imageloader = ImageLoader.getInstance();
  }

  @Override
  public void postConstruct() {
    // The base postConstruct() creates the signals and registers with the operation manager before
    // the folio is registered as owner. An owner is required because triggerCompletion() calls it
    // without a null check.
    super.postConstruct();
    this.setOwner(this._folio);
  }

  @Override
  protected void doWork() throws Throwable {
    String URL = _distributionService.getLibraryPreviewURL(_folio, _orientation);
    
    // The disc cache maps the URL to a file location whether or not the image is already stored
    // there, so the file's existence decides whether to download.
    File file = _imageloader.getDiscCache().get(URL); //fetches from local caching
    if(!file.exists()){
      DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] Starting download.",
          Process.myTid(), _folio.getId());
      // This blocks the worker thread until the image loads. A null bitmap counts as a failed
      // download.
      Bitmap downloadedPreview = _imageloader.loadImageSync(URL);
      if(downloadedPreview == null){
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download failed.", Process.myTid(), _folio.getId());

          // Any non-cancellation throwable that leaves doWork() makes run() record it, set FAILED,
          // and call cleanUp() when failure is terminal.
          throw new FileNotFoundException(_folio.getId()+" download failed.");
      }
      DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download success.", Process.myTid(), _folio.getId());
    }
    // The same path is recorded for an image that was already cached and for one that was just
    // downloaded.
    _previewImagePath = file.getAbsolutePath();
  }

  public String getPreviewImagePath() {
    return this._previewImagePath;
  }
}
