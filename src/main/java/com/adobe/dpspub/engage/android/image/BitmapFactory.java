package com.adobe.dpspub.engage.android.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.content.MemoryManager;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.utils.BitmapUtils;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.FileUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton, so every injection site shares one instance and one pool.
 */
@Singleton
public class BitmapFactory
{
  /***
   * Largest width or height a decoded bitmap may have; derived from the screen size.
   */
  public final static int MAX_BITMAP_SIZE = getMaxBitmapSize();
  
  @Inject
  public BitmapFactory()
  {
    // Sets the injected fields at construction. When the instance comes from the inject adapter,
    // its injectMembers assigns them again.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }
  
  /**
   * Decodes an image without using bitmap pooling. The caller has control over
   * the bitmap that is used for decoding the image. 
   * 
   * @param options
   *   The options returned by a previous call to this method, or null. Its inBitmap
   *   is reused only when it was decoded without sub-sampling and matches the asset
   *   size; otherwise it is recycled. If null then new options are created.
   * @return
   *   The options, with inBitmap set to the decoded bitmap (null if decoding failed).
   */
  public android.graphics.BitmapFactory.Options decodeAssetWithoutBitmapPool(Article article,
                  final Overlay overlay, final IContentLifecycle.LifecycleState state,
                  Asset asset, android.graphics.BitmapFactory.Options options)
  {
    // Stays null if decoding throws OutOfMemoryError, so the returned options then carry a null
    // inBitmap.
    Bitmap outBitmap = null;
    if (options == null)
    {
      // The asset has not been decoded yet.
      options = new android.graphics.BitmapFactory.Options();
      // Mutable so that a later call can hand this bitmap back as inBitmap for reuse.
      options.inMutable = true;
      options.inSampleSize = getMinimumInSampleSize(asset.size);
    }
    else if (options.inBitmap != null &&
             (options.inSampleSize != 1 ||
              asset.size.width != options.inBitmap.getWidth() ||
              asset.size.height != options.inBitmap.getHeight()))
    {
      // The previous bitmap cannot be reused for this asset. Release it and
      // re-decode the asset but only to the extent that it fits.
      options.inBitmap.recycle();
      // Cleared so the recycled bitmap is never handed to the decoder.
      options.inBitmap = null;
      options.inSampleSize = getMinimumInSampleSize(asset.size);
    }

    String path = asset.uri.getPath();
    try
    {
      outBitmap = android.graphics.BitmapFactory.decodeFile(path, options);
    }
    catch (OutOfMemoryError e)
    {
      // The memory manager is notified of the failure rather than the error propagating to the
      // caller.
      _memoryManager.onOutOfMemory(overlay, state);
    }
    
    options.inBitmap = outBitmap;
    
    return options;
  }
  
  /***
   * This method will decode the image at the specified path; the image will be
   * downsampled if greater than the max bitmap size; a bitmap will also be returned
   * from the pool if one suitable is available.
   */
  public RefCountedBitmap decodeFile(String path)
  {
    // Normalised first, so both the bounds read and the decode use the same path.
    path = _fileUtils.normalizeUnicodeInFilePath(path);
    
    Dimension dimensions = getDimensions(path);
    int inSampleSize = getMinimumInSampleSize(dimensions);
    Dimension outSize = getScaledDimensions(dimensions, inSampleSize);
    
    RefCountedBitmap bitmap = null;
    // Only a full-size decode asks the pool for a bitmap, requested at the exact image size.
    if (inSampleSize == 1)
    {
      bitmap = _bitmapPool.getBitmap(outSize, Bitmap.Config.ARGB_8888, false);
      
      if (bitmap != null)
      {
        android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(bitmap.getBitmap(), inSampleSize);
        Bitmap decoded = android.graphics.BitmapFactory.decodeFile(path, options);
        
        // If the decoded image is equal to the bitmap obtained from the pool then
        // set the options on the bitmap. Otherwise release the RefCountedBitmap.
        if (decoded == null || decoded != bitmap.getBitmap())
        {
          bitmap.release();
          bitmap = null;
        }
        else
        {
          bitmap.setOptions(options);
        }
      }
    }
    else
    {
      // If sub-sampling then don't use the pooled bitmap.
      android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
      Bitmap decoded = android.graphics.BitmapFactory.decodeFile(path, options);
      bitmap = _bitmapPool.refCountBitmap(decoded, options);
    }
    
    if (bitmap == null)
    {
      DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
    }
    
    return bitmap;
  }
  
  /**
   * Same flow as decodeFile, but for an in-memory encoded image between offset and offset +
   * length.
   */
  public RefCountedBitmap decodeByteArray(byte[] data, int offset, int length)
  {
    Dimension dimensions = getDimensions(data, offset, length);
    int inSampleSize = getMinimumInSampleSize(dimensions);
    Dimension outSize = getScaledDimensions(dimensions, inSampleSize);
    
    RefCountedBitmap bitmap = null;
    if (inSampleSize == 1)
    {
      bitmap = _bitmapPool.getBitmap(outSize, Bitmap.Config.ARGB_8888, false);
      
      if (bitmap != null)
      {
        android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(bitmap.getBitmap(), 1);
        Bitmap decoded = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
        
        // If the decoded image is equal to the bitmap obtained from the pool then
        // set the options on the bitmap. Otherwise release the RefCountedBitmap.
        if (decoded == null || decoded != bitmap.getBitmap())
        {
          DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeByteArray failed.");
          bitmap.release();
          bitmap = null;
        }
        else
        {
          bitmap.setOptions(options);
        }
      }
    }
    else
    {
      // If sub-sampling then don't use the pooled bitmap.
      android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
      Bitmap decoded = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
      bitmap = _bitmapPool.refCountBitmap(decoded, options);
    }
    
    if (bitmap == null)
    {
      DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
    }
    
    return bitmap;
  }
  
  /***
   * Get the inSampleSize that must be used for decoding to generate
   * an image smaller than the max bitmap size.
   */
  public int getMinimumInSampleSize(Dimension dimensions)
  {
    // A size failure from the bounds read reports -1, so it falls through to 1.
    if (dimensions.width > MAX_BITMAP_SIZE || dimensions.height > MAX_BITMAP_SIZE)
    {
      // Largest dimension divided by the limit, rounded up. For example, 5000 wide with a limit of
      // 2048 gives 3.
      double inSampleSize = 
          (int) (dimensions.width > dimensions.height 
              ? Math.ceil((double) dimensions.width / (double) MAX_BITMAP_SIZE)
              : Math.ceil((double) dimensions.height / (double) MAX_BITMAP_SIZE));
      // Rounded up to a power of two, since the decoder rounds other values down and the result
      // could still exceed the limit. 3 becomes 2^ceil(1.58) = 4, giving 1250 wide.
      inSampleSize = Math.ceil(Math.log((int) inSampleSize) / Math.log(2));
      inSampleSize = (int) Math.pow(2, inSampleSize);
      return (int) inSampleSize;
    }
    else
      return 1;
  }
  
  /***
   * Get the dimension of a bitmap that was sub-sampled by {@code inSampleSize}.
   */
  public Dimension getScaledDimensions(Dimension dimensions, int inSubSampleSize)
  {
    if (inSubSampleSize < 1)
      throw new IllegalArgumentException("inSample size must be greater than 0");
    
    // Integer division truncates. For example, 5000 x 3000 at 4 gives 1250 x 750.
    return inSubSampleSize == 1 
              ? dimensions 
              : new Dimension(dimensions.width / inSubSampleSize, dimensions.height / inSubSampleSize);
  }
  
  /***
   * Create a bitmap object of the newly requested size for the given bitmap
   * @return A scaled copy of the provided bitmap (new width and height are provided) if required
   */
  public RefCountedBitmap createScaledBitmap(RefCountedBitmap bitmap, int requestedWidth,  int requestedHeight)
  {
    Bitmap originBitmap = bitmap.getBitmap();
    
    int originalWidth  = originBitmap.getWidth();
    int originalHeight = originBitmap.getHeight();
    
    // An equal size returns the same RefCountedBitmap with no copy.
    if (requestedWidth != originalWidth || requestedHeight != originalHeight)
    {
      // The result is a new pooled bitmap. The passed-in RefCountedBitmap is not released here and
      // stays the caller's to release.
      bitmap = _bitmapPool.getBitmap(new Dimension(requestedWidth, requestedHeight), Bitmap.Config.ARGB_8888, false);
      Canvas canvas = new Canvas();
      Paint paint = new Paint();
      paint.setFilterBitmap(true);
      canvas.setBitmap(bitmap.getBitmap());
      canvas.drawBitmap(originBitmap, null,  new Rect(0, 0, requestedWidth, requestedHeight), paint);
      // No decode options apply to a bitmap filled by drawing.
      bitmap.setOptions(null);
    }
    
    return bitmap;
  }
  
  /***
   * Creates a {@link RefCountedPdfBitmap} from a copy of another bitmap object.
   * @param pdfBitmap
   *   The PDF bitmap that was not allocated from {@link BitmapPool}.
   * @return
   *   The reference-counted copy, or null if pdfBitmap is null. The calling code
   *   must call release when finished.
   */
  public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap pdfBitmap)
  {
    RefCountedPdfBitmap refCountBmp = null;
   
    if (pdfBitmap != null)
    {
      // Drains the pool when it cannot fit the copy, making room before allocating.
      if (!_bitmapPool.canCreateBitmap(pdfBitmap.getWidth(), pdfBitmap.getHeight(), pdfBitmap.getConfig()))
        _bitmapPool.drain();
      
      // The copy keeps the source's config and mutability. The source bitmap is not recycled and
      // stays with the caller.
      pdfBitmap = pdfBitmap.copy(pdfBitmap.getConfig(), pdfBitmap.isMutable());
      android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(pdfBitmap, 1);
      refCountBmp = _bitmapPool.refCountPdfBitmap(pdfBitmap, options);
    }
    
    return refCountBmp;
  }
  
  public void releaseResources(boolean volatileOnly)
  {
    _bitmapPool.releaseResources(volatileOnly);
  }
  
  /***
   * Reads the image bounds without decoding the pixels.
   */
  private Dimension getDimensions(String path)
  {
    // Only outWidth and outHeight are filled in; no pixels are allocated.
    android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    android.graphics.BitmapFactory.decodeFile(path, options);
    return new Dimension(options.outWidth, options.outHeight);
  }
  
  private Dimension getDimensions(byte[] data, int offset, int length)
  {
    android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
    return new Dimension(options.outWidth, options.outHeight);
  }
  
  private static int getMaxBitmapSize()
  {
    // 2048 by default, 4096 when the larger screen dimension exceeds 2048
    int maxSize = 2048;
    DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
    int maxDimension = Math.max(dm.widthPixels, dm.heightPixels);
    if (maxDimension > 2048)
    {
      if (maxDimension > 2048 && maxDimension <= 4096)
        maxSize = 4096;
      else
      {
        // Screens above 4096 are logged as unsupported but still capped at 4096.
        DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", maxDimension);
        maxSize = 4096;
      }
    }
    DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxSize);
    return maxSize;
  }

  @Inject
  BitmapPool _bitmapPool;
  @Inject
  BitmapUtils _bitmapUtils;
  @Inject
  SettingsService _settingService;
  @Inject
  FileUtils _fileUtils;
  @Inject
  MemoryManager _memoryManager;
  @Inject
  FolioViewModel _model;
  @Inject static DeviceUtils _deviceUtils;
}
