/*
 * Displays one folio. It resolves the folio from the launching intent, either by id from the
 * library model or by parsing a manifest found in a directory URI. It then locks the screen
 * orientation to what the folio allows, builds the folio view and HUD through the controller
 * factory, and starts a background parse at the article the reader sees first. The constructor
 * injects all collaborators, so they are usable from onCreate on. _viewModel carries the current
 * folio and orientation for other components. The parse operation is shared with its completion
 * handler under a lock. A later mismatch between device and view orientation triggers recreate.
 * onDestroy removes the signal subscriptions and, when leaving or reconfiguring, releases renderer
 * and bitmap resources.
 */
package com.adobe.dpspub.engage.android.folioview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.content.ContentFactory;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.content.RendererFactory;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.parser.FolioReaderException;
import com.adobe.dpspub.engage.android.foliomodel.parser.FolioXmlReader;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewController;
import com.adobe.dpspub.engage.android.folioview.controller.HudViewController;
import com.adobe.dpspub.engage.android.folioview.controller.NavigationController;
import com.adobe.dpspub.engage.android.folioview.controller.ViewControllerFactory;
import com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector;
import com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureListener;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.folioview.view.FolioDrawerLayout;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.image.BitmapPool;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.FolioParse;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.model.ContentImpl;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.FolioPart;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.model.ScrollPosition;
import com.adobe.dpspub.engage.android.pdf.PdfManager;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.DpsActivity;
import com.adobe.dpspub.engage.android.utils.ModificationKey;
import com.adobe.dpspub.engage.android.utils.StorageLocation;
import com.adobe.dpspub.engage.android.utils.StorageUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.inject.Inject;

public class FolioActivity extends DpsActivity {

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    NavigationController _navigationController;

    @Inject
    ContentFactory _contentFactory;

    @Inject
    FolioXmlReader _folioXmlReader;

    @Inject
    ViewControllerFactory _controllerFactory;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    FolioViewModel _viewModel;

    @Inject
    RendererFactory _rendererFactory;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    BitmapPool _bitmapPool;

    @Inject
    PdfManager _pdfManager;

    @Inject
    MediaPlaybackManager _mediaPlaybackManager;

    @Inject
    PersistenceManager _persistenceManager;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    StorageUtils _storageUtils;

    @Inject
    FolioViewGestureDetector _gestureDetector;

    @Inject
    FolioViewGestureListener _gestureListener;

    /**
     * Guards _folioParseOperation, which onCreate and onDestroy replace or cancel and the
     * completion handler clears. The handler runs on whatever thread dispatches the work-done
     * signal.
     */
    private final Object _folioParseOperationLock = new Object();

    /**
     * The lazy parse in flight, or null once it has completed, been cancelled or never started.
     */
    private FolioParse _folioParseOperation;

    /**
     * Added with addOnce, so it fires for one completion only. It clears the stored operation
     * before anything else so that onDestroy does not cancel a parse that has already finished. A
     * failure is passed to postParseError, which shows a toast and ends the activity.
     */
    private final Signal.Handler<Operation<FolioParse.Progress>> _folioParseHandler = new Signal.Handler<Operation<FolioParse.Progress>>() {
        public void onDispatch(Operation<FolioParse.Progress> folioXmlParseOperation) {
            String folioId = null;
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null) {
                    folioId = _folioParseOperation.getFolioId();
                }
                _folioParseOperation = null;
            }
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Lazy parse of %s completed!", folioId == null ? "<unknown>" : folioId);
            Throwable t = folioXmlParseOperation.getThrowable();
            if (t != null) {
                // Since an error has occurred, there is nowhere to go from this screen,
                // so return to the previous screen after reporting the error.
                postParseError(t);
            }
        }
    };

    private FolioViewController _folioViewController;

    private HudViewController _hudController;

    private MenuItem _backButton = null;

    /**
     * Set in onCreate when the folio allows only one orientation and the device is in the other.
     * While it is true, the view, navigation subscriptions and parse are never set up, and
     * onDestroy therefore skips removing the navigation handlers.
     */
    private boolean _activityNeedsRotation = false;

    /**
     * The drawer layout returned by the folio view controller. It stays null when onCreate exits
     * early, which toggleToc checks for.
     */
    private FolioDrawerLayout _contentView = null;

    /**
     * Signal handler for when a new position was saved to the navigation back stack.
     */
    private final Signal.Handler<Void> _backStackSavedHandler = new Signal.Handler<Void>() {
        public void onDispatch(Void nothing) {
            // Menu work is posted to the UI thread. The null check covers a signal that arrives
            // before onCreateOptionsMenu has set _backButton.
            _threadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    if (FolioActivity.this._backButton != null) {
                        if (!FolioActivity.this._backButton.isVisible()) {
                            FolioActivity.this._backButton.setVisible(true);
                        }
                    }
                }
            });
        }
    };

    /**
     * Signal handler for when we navigate to a previous position in the back stack.
     */
    private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>() {
        public void onDispatch(Void nothing) {
            _threadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    // Hides the back entry once the navigation controller has no earlier reading
                    // position left, then restarts the HUD timer.
                    if (!_navigationController.canGoToPreviousReadingPosition()) {
                        _backButton.setVisible(false);
                    }
                    _hudController.startHudTimer();
                }
            });
        }
    };

    /**
     * Built in onCreate because it reads the folio held by the view model. If onCreate returns
     * before that point, onDestroy passes null to remove.
     */
    private Signal.Handler<Void> _storageChangedHandler = null;

    public FolioActivity() {
        // inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // A missing folio, or one not marked viewable, ends the activity at once; the rest of
        // onCreate relies on a usable folio.
        final Folio folio = getFolioFromExtras(extras);
        if (folio == null || !folio.isViewable()) {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Failed to load a folio from the Activity extras");

            finish();
            return;
        }
        _viewModel.setCurrentFolio(folio);

        _storageChangedHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void item) {
                // Ends the activity when the current folio's storage volume can no longer be found
                // or is no longer writable.
                Folio folio = _viewModel.getCurrentFolio();
                if (folio != null) {
                    StorageLocation location = _storageUtils.getLocation(folio.getVolumeId());
                    if (location == null || !location.canWrite()) {
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Storage location removed");
                        finish();
                    }
                }
            }
        };
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);

        // The HUD controller is created before the orientation branch because onResume,
        // onWindowFocusChanged and toggleToc call it without a null check, including when the rest
        // of setup is skipped for a pending rotation.
        _hudController = _controllerFactory.createHudViewController(this, folio);
        _hudController.hideHud();

        // Before attempting to set the requested orientation, check to see if the Folio supports any of the
        // supported orientations.
        // If NONE is requested, we will notify the user then exit.
        SupportedOrientations supportedOrientations = _viewModel.getOrientationToRequest();
        if (supportedOrientations == SupportedOrientations.NONE) {
            DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.issue_details_not_available));
            finish();
            return;
        } else {
            // handle the case where we will need to rotate the activity in order to meet the requested orientation
            Orientation currentOrientation = _deviceUtils.getCurrentOrientation();
            // Only the two single-orientation values can require a rotation; any other value
            // leaves _activityNeedsRotation false. For example, PORTRAIT_ONLY while the device
            // reports LANDSCAPE sets it to true.
            if (supportedOrientations == SupportedOrientations.PORTRAIT_ONLY) {
                _activityNeedsRotation = (currentOrientation == Orientation.LANDSCAPE);
            } else if (supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY) {
                _activityNeedsRotation = currentOrientation == Orientation.PORTRAIT;
            }

            // Applies the folio's allowed orientation. When a rotation is needed, all of the setup
            // below is skipped in this instance.
            _deviceUtils.setRequestedOrientation(this, supportedOrientations, true);
            if (!_activityNeedsRotation) {
                // Updates the volume control stream to the music stream so that the volume can be controlled
                this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

                _navigationController.setCurrentFolio(folio);
                // These two subscriptions are removed in onDestroy under the same
                // _activityNeedsRotation condition.
                _navigationController.getNewPositionSavedSignal().add(_backStackSavedHandler);
                _navigationController.getNavigatedBackSignal().add(_navigatedBackHandler);

                _folioViewController = _controllerFactory.createFolioController(folio, this);
                _contentView = (FolioDrawerLayout) _folioViewController.getView();
                setContentView(_contentView);

                // Records the orientation the view was built in. shouldRecreate later compares it
                // with the device orientation to decide whether to rebuild.
                _viewModel.setCurrentOrientation(currentOrientation);
                _gestureListener.setRoot(_contentView);

                // Listen for double-tap events the FolioView ignored.
                _gestureListener.setUnhandledOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // close the software keyboard and clear focus upon receiving a single tap event
                        View focusedView = FolioActivity.this.getCurrentFocus();
                        if (focusedView != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

                            focusedView.clearFocus();
                        }

                        // A single tap toggles the HUD. It reports the tap as handled only when a
                        // HUD controller exists.
                        boolean handled = false;
                        if (_hudController != null) {
                            if (_hudController.hudIsVisible()) {
                                _hudController.hideHud();
                            } else {
                                _hudController.showHud();
                            }
                            handled = true;
                        }

                        return handled;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        // Double taps are left unhandled.
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return false;
                    }
                });

                final String folioId = folio.getId();
                final int lazyArticleIndex;
                // Picks the article the lazy parse starts from. At the beginning of a right-bound
                // folio it is the last index, so 12 articles give 11, and an empty list would give
                // -1. At the beginning of a left-bound folio it is 0. A saved position uses its
                // focus index.
                if (folio.getScrollPosition().equals(ScrollPosition.BEGINNING)) {
                    if (folio.isRightBinding()) {
                        lazyArticleIndex = folio.getArticles().size() - 1;
                    } else {
                        lazyArticleIndex = 0;
                    }
                } else {
                    lazyArticleIndex = folio.getScrollPosition().getFocusIndex();
                }
                // Any earlier operation is cancelled before being replaced, so at most one parse
                // is tracked. The handler is attached before start so it is in place when the work
                // completes.
                synchronized (_folioParseOperationLock) {
                    if (_folioParseOperation != null) {
                        _folioParseOperation.cancel();
                        _folioParseOperation = null;
                    }
                    _folioParseOperation = _operationFactory.createFolioParse(folio, lazyArticleIndex);
                    _folioParseOperation.getWorkDoneSignal().addOnce(_folioParseHandler);
                    DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Kicking off lazy parse of %s...", folioId);
                    try {
                        _folioParseOperation.start(_executor);
                    } catch (Operation.DoubleStartException e) {
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The HUD is hidden on every resume, whatever its state before the pause.
        _hudController.hideHud();

        // recreate if the displayed folio orientation no longer matches the device orientation
        if (shouldRecreate()) {
            recreateActivity();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed go to the shared gesture detector, whose answer is
        // returned to the framework.
        return _gestureDetector.onTouchEvent(event);
    }

    /**
     * Returns null on any failure. onCreate treats null as fatal, while onNewIntent treats it as
     * "no new folio".
     */
    private Folio getFolioFromExtras(Bundle extras) {
        Folio folio = null;

        if (extras == null) {
            DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Bundle extras are null. Arguments are required to start the folio activity");
            return null;
        }
        String folioId = extras.getString("folioId");
        // A folioId extra takes precedence: the folio is looked up in the library model's folio
        // map, and an unknown id yields null.
        if (folioId != null) {
            folio = _libraryModel.getFolios().get(folioId);
        } else {

            // get the location of the folio resources
            Object folioDir = extras.get("folio_dir");

            if (folioDir == null) {
                DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Folio root directory was null");
                return null;
            }

            // The scheme defaults to "file" and the manifest name to "Folio.xml" when those extras
            // are absent or are not strings.
            Object scheme = extras.get("folio_scheme");

            String folioScheme;
            if (scheme instanceof String) {
                folioScheme = (String) scheme;
            } else {
                folioScheme = "file";
            }

            // get the name of the folio xml file
            Object folioManifest = extras.get("folio_manifest");
            String manifestName;
            if (folioManifest instanceof String) {
                manifestName = (String) folioManifest;
            } else {
                manifestName = "Folio.xml";
            }

            Uri folioRoot = null;
            if (folioDir instanceof Uri) {
                folioRoot = (Uri) folioDir;
            } else {
                folioRoot = Uri.parse(folioScheme + "://" + folioDir.toString());
            }

            Uri manifestUri = Uri.withAppendedPath(folioRoot, manifestName);

            // open the folio.xml as input stream
            Context context = getApplicationContext();

            InputStream folioXmlinputStream = null;
            try {
                // Going through the content resolver lets both file and content URIs be opened.
                folioXmlinputStream = context.getContentResolver().openInputStream(manifestUri);

                folio = _folioXmlReader.readTopLevelFolioXml(folioXmlinputStream, folioRoot);

                try {
                    // The folio's state setters need the private modificationKey held by
                    // ContentImpl, so it is read by reflection. The key is then used to mark the
                    // folio installed, viewable and on the "internal" volume, and every part
                    // installed. Without the viewable flag, onCreate would reject the folio.
                    Field modificationKeyField = ContentImpl.class.getDeclaredField("modificationKey");
                    modificationKeyField.setAccessible(true);
                    ModificationKey modificationKey = (ModificationKey) modificationKeyField.get(folio);

                    folio.setInstalled(modificationKey, true);
                    folio.setViewable(modificationKey, true);
                    folio.setVolumeId(modificationKey, "internal");

                    for (String key : folio.getPartsMap().keySet()) {
                        FolioPart part = folio.getPartsMap().get(key);
                        part.setInstalled(modificationKey, true);
                    }
                } catch (Exception e) {
                    // Any failure while reading the key or setting state discards the folio, so
                    // callers receive null.
                    DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                    folio = null;
                }
            } catch (FolioReaderException e) {
                // A parse error or a missing manifest leaves folio at its initial null.
                DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
            } catch (FileNotFoundException e1) {
                DpsLog.e(DpsLogCategory.FOLIO_VIEW, e1);
            }
        }
        return folio;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Re-applies fullscreen whenever the window regains focus while the HUD is hidden.
        if (hasFocus && !_hudController.hudIsVisible()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The save runs on the background executor, off the UI thread. The folio is captured up
        // front, so the save still uses it even if onDestroy later clears the view model.
        final Folio folio = _viewModel.getCurrentFolio();
        if (folio != null) {
            _executor.execute(new Runnable() {
                public void run() {
                    DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s", folio.getId());
                    try {
                        folio.persist();
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Most teardown runs only when the activity is leaving for good or is being rebuilt for a
        // configuration change; signal handlers are always removed.
        if (isFinishing() || isChangingConfigurations()) {
            // A parse still in flight is cancelled and forgotten under the lock shared with its
            // completion handler.
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null) {
                    _folioParseOperation.cancel();
                    _folioParseOperation = null;
                }
            }

            if (_folioViewController != null) {
                _folioViewController.onDestroy();
                _folioViewController = null;
            }

            // Renderer and bitmap resources are released, and the view model is emptied of folio
            // and orientation.
            _rendererFactory.releaseResources();

            _bitmapFactory.releaseResources(false);

            _viewModel.setCurrentFolio(null);
            _viewModel.setCurrentOrientation(null);
        }
        // Mirrors onCreate, which adds the navigation handlers only when no rotation was pending.
        if (!_activityNeedsRotation) {
            _navigationController.getNewPositionSavedSignal().remove(_backStackSavedHandler);
            _navigationController.getNavigatedBackSignal().remove(_navigatedBackHandler);
        }
        _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built only once the folio view exists; otherwise true is returned with the
        // menu left empty.
        if (_folioViewController != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.folio_menu, menu);
            // The about entry is removed from the inflated menu. The back entry starts visible
            // only if there is a reading position to return to.
            menu.removeItem(R.id.about);
            _backButton = menu.findItem(R.id.back);
            _backButton.setVisible(_navigationController.canGoToPreviousReadingPosition());
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home returns to the library, back jumps to the last saved reading position, and toc
        // toggles the drawer. Any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                _navigationController.gotoLibrary();
                result = true;
                break;
            case R.id.about:
                showAboutDialog();
                result = true;
                break;
            case R.id.back:
                _navigationController.goToLastSavedPosition();
                result = true;
                break;
            case R.id.toc:
                toggleToc();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent i) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()", getClass().getSimpleName(), Integer.toHexString(hashCode()));

        Bundle extras = i.getExtras();
        Folio newFolio = getFolioFromExtras(extras);
        // isResetActivity forces a rebuild even when the folio is unchanged.
        boolean isResetActivity = extras != null && extras.getBoolean("isResetActivity");

        // Rebuilds only for a different folio object (compared by reference) or a reset request.
        // setIntent comes first so the recreated instance reads the new extras in onCreate.
        if ((newFolio != null && newFolio != _viewModel.getCurrentFolio()) || isResetActivity) {
            setIntent(i);
            recreate();
        }
    }

    private void postParseError(Throwable t) {
        // Posted to the UI thread because the caller is the parse completion handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.issue_details_not_available));

                FolioActivity.this.finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", getClass().getSimpleName(), Integer.toHexString(hashCode()));

        super.onConfigurationChanged(newConfig);

        // make sure the activity is recreated when the device orientation no longer matches the displayed folio
        if (shouldRecreate()) {
            recreateActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // The hardware menu key toggles the table of contents instead of opening the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleToc();
            isHandled = true;
        } else
            isHandled = super.onKeyDown(keyCode, event);

        return isHandled;
    }

    private void toggleToc() {
        if (_contentView != null) {
            // Opens the left drawer if it is closed and closes it if it is open. The HUD is hidden
            // in either case, even when there is no content view.
            if (_contentView.isDrawerOpen(Gravity.LEFT))
                _contentView.closeDrawer(Gravity.LEFT);
            else
                _contentView.openDrawer(Gravity.LEFT);
        }

        _hudController.hideHud();
    }

    private void showAboutDialog() {
        Folio folio = _viewModel.getCurrentFolio();
        if (folio != null) {
            // The message has two lines: the folio's local storage id, then the id of the article
            // at the scroll position's focus index.
            String aboutStr = "Folio ID: " + folio.getLocalStorageId() + "\n";
            aboutStr += "Article ID: " + folio.getArticles().get(folio.getScrollPosition().getFocusIndex()).getLocalStorageId();
            // The dialog uses the application's current activity as its context, and only logs
            // when there is none.
            Activity activity = MainApplication.getCurrentActivity();
            if (activity != null) {
                new AlertDialog.Builder(activity).setMessage(aboutStr).setPositiveButton(R.string.ok, null).show();
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
            }
        }
    }

    private boolean isDisplayedFolioOrientationMatchDeviceOrientation() {
        Orientation frameworkOrientation = _viewModel.getCurrentOrientation();
        Orientation currentDeviceOrientation = _deviceUtils.getCurrentOrientation();

        // Plain enum identity. A null orientation in the view model therefore counts as a mismatch
        // whenever the device reports a value.
        if (currentDeviceOrientation == frameworkOrientation) {
            return true;
        } else {
            return false;
        }
    }

    private boolean shouldRecreate() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // True only when the keyguard is not restricting input, the screen is on, and the view's
        // orientation differs from the device's. Example: view built in PORTRAIT, device now
        // LANDSCAPE, screen on, no keyguard restriction gives true.
        return !isActivityPaused() && powerManager.isScreenOn() && !isDisplayedFolioOrientationMatchDeviceOrientation();
    }

    private void recreateActivity() {
        // recreate is posted through ThreadUtils rather than called inline from onResume or
        // onConfigurationChanged.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                FolioActivity.this.recreate();
            }
        }, 1, false);
    }

    private boolean isActivityPaused() {
        // True while the keyguard holds the device in restricted input mode, read through the
        // application context's KeyguardManager.
        KeyguardManager kegmanager = (KeyguardManager) MainApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);

        return kegmanager.inKeyguardRestrictedInputMode();
    }
}
