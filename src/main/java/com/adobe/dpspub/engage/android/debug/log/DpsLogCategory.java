package com.adobe.dpspub.engage.android.debug.log;

/**
 * Logging categories. Each component should have its own category defined here.
 * There are two benefits to this over just passing raw strings.
 * 1. Turning logs on and off is achieved from a single location.
 * 2. TAG Strings are limited to 23 characters and this limit is not enforced by the compiler.
 *    Tags longer than 23 characters are truncated.
 */
public enum DpsLogCategory
{
  /**
   * Categories are enabled unless the two-argument constructor passes false, as for PREVIEW_IMAGES
   * and RENDERER.
   */
  ACTIVITY                      ("ACTIVITY"),
  ANALYTICS                     ("ANALYTICS"),
  AUDIO                         ("AUDIO"),
  AUTHENTICATION                ("AUTHENTICATION"),
  AUTH_VIEW                     ("AUTH VIEW"),
  BACKGROUND_SERVICE            ("BACKGROUND SERVICE"),
  BITMAP_POOLING                ("BITMAP POOLING", true),
  CONFIG                        ("CONFIG"),
  CONTENT_LIFECYCLE             ("CONTENT LIFECYCLE"),
  DATABASE                      ("DATABASE"),
  DISTRIBUTION                  ("DISTRIBUTION"),
  DOWNLOAD                      ("DOWNLOAD"),
  ENTITLEMENT                   ("ENTITLEMENT"),
  /**
   * "EXTERNAL INTENT HANDLER" is 23 characters, exactly the limit, so it is kept whole.
   */
  EXTERNAL_INTENT_HANDLER       ("EXTERNAL INTENT HANDLER"), 
  FOLIO_ARCHIVE                 ("FOLIO ARCHIVE"),
  FOLIO_CACHE_STRATEGY          ("FOLIO CACHE STRATEGY"),
  FOLIO_CONTROLLER              ("FOLIO CONTROLLER"),
  FOLIO_PROCESSING              ("FOLIO PROCESSING"),
  FOLIO_VIEW                    ("FOLIO VIEW"),
  FOLIO_VIEWMODEL               ("FOLIO VIEWMODEL"),
  GESTURE                       ("GESTURE"),
  PURCHASING                    ("PURCHASING"),
  HYPERLINKS                    ("HYPERLINKS"),
  IMAGE_VIEW_LOADING            ("IMAGE VIEW LOADING"),
  JS_BRIDGE                     ("JS BRIDGE"),
  LIBRARY_UPDATE                ("LIBRARY_UPDATE"),
  LIBRARY_VIEW                  ("LIBRARY VIEW"),
  LOG_TEST                      ("LOG TEST"),
  MEMORY                        ("MEMORY"),
  MODEL                         ("MODEL"),
  MSO                           ("MSO"),
  NETWORK                       ("NETWORK"),
  OPERATIONS                    ("OPERATIONS"),
  OVERLAYS                      ("OVERLAYS"),
  PDF                           ("PDF"),
  PREVIEW_IMAGES                ("PREVIEW IMAGES", false),
  REMOTE_IMAGE_SERVICE          ("REMOTE IMAGE SERVICE"),
  RENDERER                      ("RENDERER", false),
  SDK                           ("SDK"),
  SETTINGS                      ("SETTINGS"),
  TOC                           ("TOC"),
  TEMPORARY                     ("TEMPORARY"),
  PERFORMANCE                   ("PERFORMANCE", true),
  UTILS                         ("UTILS"),
  VIDEO                         ("VIDEO"),
  WEBVIEW                       ("WEBVIEW"),
  LOGGING                       ("LOGGING"),
  HTML                          ("HTML"),;
  
  // MAX length of a Android Log TAG is 23 characters
  private final String _tag;
  /**
   * Set only by the constructors, so a category's enabled state is fixed for the life of the
   * process.
   */
  private boolean _isEnabled = true;
  
  DpsLogCategory(String tag)
  {
    // A null tag becomes "INVALIDTAG" rather than failing the enum's initialization.
    tag = tag == null ? "INVALIDTAG" : tag;
    // Tags over 23 characters are cut to the first 23. A 25-character tag loses its last 2.
    _tag = tag.length() > 23 ? tag.substring(0, 23) : tag;
  }
  
  DpsLogCategory(String tag, boolean isEnabled)
  {
    this(tag);
    this._isEnabled = isEnabled;
  }
  
  public boolean isEnabled()
  {
    return _isEnabled;
  }
  
  public String getTag()
  {
    return _tag;
  }
}
