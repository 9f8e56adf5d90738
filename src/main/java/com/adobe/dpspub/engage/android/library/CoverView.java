/*
 * Shows one folio cover in the library grid and keeps its texts, action button and progress bar in
 * step with the folio. While bound (a folio is set and the view is attached), the view listens to
 * the folio's change signal and to the running download's progress and state signals. Every signal
 * funnels into a single posted refreshState on the UI thread. The portrait preview is requested
 * through FolioPreviewProvider as a future, and the view keeps one RefCountedBitmap reference for
 * as long as that bitmap is shown. Clicks run performAction, which starts operations from
 * OperationFactory on the injected executor. onFinishInflate must run before setCoverWidth, and
 * the preview loads only once a width and a load priority generator have both been set.
 */
package com.adobe.dpspub.engage.android.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.library.operation.BaseFolioDownload;
import com.adobe.dpspub.engage.android.library.operation.FolioArchive;
import com.adobe.dpspub.engage.android.library.operation.FolioDownloadProgress;
import com.adobe.dpspub.engage.android.library.operation.FolioPurchase;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.library.operation.OperationState;
import com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider;
import com.adobe.dpspub.engage.android.library.preview.PreviewDescriptor;
import com.adobe.dpspub.engage.android.library.preview.PreviewLoadPriority;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.purchasing.PurchasingActivity;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.AlertUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * One cover of the library grid: the folio's portrait preview, its title and number, and one
 * action button whose label follows the folio's state (Download, Buy, View, Update, Cancel,
 * Resume...). A progress bar shows a running download. Tapping the preview of a viewable folio
 * opens it; a long press on an installed one offers to remove its content.
 *
 * Children are looked up by id: cover_preview_image (ImageView), cover_title_text and
 * cover_number_text (CoverTextView), cover_action_button (Button), cover_progress_bar
 * (horizontal ProgressBar). The "selector" attribute is drawn behind the cover and follows the
 * pressed state of its children.
 */
public class CoverView extends LinearLayout {

    /**
     * What the button does when clicked. NONE hides the button; PURCHASING and ARCHIVING show it
     * disabled while those operations run.
     */
    private enum Action {
        NONE, DOWNLOAD, BUY, VIEW, UPDATE, CANCEL, RESUME, PURCHASING, ARCHIVING
    }

    /**
     * Covers are shown portrait, 3:4 until the preview arrives.
     */
    private static final float COVER_ASPECT_RATIO = 4f / 3f;

    /**
     * Filled by the injection call in the constructor, so these fields are usable only after it.
     */
    @Inject FolioPreviewProvider _folioPreviewProvider;
    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;
    @Inject AlertUtils _alertUtils;

    private ImageView _previewImage;
    private CoverTextView _titleText;
    private CoverTextView _numberText;
    private Button _actionButton;
    private ProgressBar _progressBar;

    /**
     * Signal handlers run on background threads and post their work here, because the views and
     * the preview fields are touched only on the main thread.
     */
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());
    private PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
    /**
     * Zero means no width has been set yet; loadPreview does nothing until the width is positive.
     */
    private int _coverWidth = 0;

    private Folio _folio = null;
    /**
     * True between bind and unbind. While it is true, the folio handler is registered and a
     * preview request or bitmap may be held. unbind returns early when it is false, so calling
     * unbind twice does no harm.
     */
    private boolean _isBound = false;
    /**
     * Changed only through watchDownload, so each add of the handlers has a matching remove.
     */
    private BaseFolioDownload<?> _watchedDownload = null;
    /**
     * Set by refreshState and read by the button's click listener.
     */
    private Action _action = Action.NONE;

    /**
     * The only request whose result may be shown; a result from any other future is released in
     * onPreviewDone.
     */
    private FolioPreviewProvider.RequestFuture _previewFuture = null;
    /**
     * Holds one reference to the shown bitmap, released by clearPreview so the bitmap can go back
     * to the pool.
     */
    private RefCountedBitmap _displayedPreview = null;

    /**
     * True from the first posted refresh until its runnable starts, so a burst of signals posts
     * only one refresh.
     */
    private final AtomicBoolean _refreshPending = new AtomicBoolean(false);
    private final Runnable _refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before refreshing, so a signal that arrives during refreshState posts
            // another refresh rather than being lost.
            _refreshPending.set(false);
            refreshState();
        }
    };

    /*
     * Handlers are held in fields: signals keep them only weakly. They run on background threads
     * and hand over to the UI thread.
     */
    private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Folio>> changes) {
            postRefresh();
        }
    };

    private final Signal.Handler<Operation<FolioDownloadProgress>> _downloadChangedHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
        @Override
        public void onDispatch(Operation<FolioDownloadProgress> download) {
            // Both progress and state changes of the watched download arrive here.
            postRefresh();
        }
    };

    private final Signal.Handler<FolioPreviewProvider.RequestFuture> _previewDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
        @Override
        public void onDispatch(final FolioPreviewProvider.RequestFuture future) {
            _uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPreviewDone(future);
                }
            });
        }
    };

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication app = (MainApplication) context.getApplicationContext();
        // The application graph supplies the @Inject fields.
        app.getApplicationGraph().inject(this);

        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverView);
        Drawable selector = a.getDrawable(R.styleable.CoverView_selector);
        a.recycle();
        if (selector != null) {
            setBackground(selector);
            // Lets the selector background show the pressed state of the child views.
            setAddStatesFromChildren(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _previewImage = findViewById(R.id.cover_preview_image);
        _titleText = findViewById(R.id.cover_title_text);
        _numberText = findViewById(R.id.cover_number_text);
        _actionButton = findViewById(R.id.cover_action_button);
        _progressBar = findViewById(R.id.cover_progress_bar);

        // Progress is given in percent; see the computation in refreshState.
        _progressBar.setMax(100);
        _actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performAction(_action);
            }
        });
        _previewImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the preview opens the folio whenever it is viewable, whatever label the
                // button currently shows.
                if (_folio != null && _folio.isViewable()) {
                    performAction(Action.VIEW);
                }
            }
        });
        _previewImage.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consumes the long press only when the dialog is shown, so other long-click
                // handling still sees the rest.
                if (_folio != null && _folio.canArchive()) {
                    confirmArchive();
                    return true;
                }
                return false;
            }
        });
        // Brings the children into their empty state when no folio has been set yet.
        refreshState();
    }

    public void setLoadPriorityGenerator(PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator) {
        _loadPriorityGenerator = loadPriorityGenerator;
    }

    /**
     * Sizes the preview to the width (the caller measures right after) and reloads the preview
     * when the width changed.
     */
    public void setCoverWidth(int coverWidth) {
        // An unchanged width keeps the current preview rather than reloading it.
        if (coverWidth == _coverWidth) {
            return;
        }
        _coverWidth = coverWidth;
        ViewGroup.LayoutParams params = _previewImage.getLayoutParams();
        // The preview is taller than it is wide: for example, width 300 gives a height of
        // round(300 × 4/3) = 400.
        params.height = Math.round(coverWidth * COVER_ASPECT_RATIO);
        // An unbound view loads its preview later, in bind.
        if (_isBound) {
            loadPreview();
        }
    }

    /**
     * Shows the folio, or an empty cell for null. Setting the shown folio again only refreshes.
     */
    public void setFolio(Folio folio) {
        // Compared by identity, so only the same Folio instance skips the rebind.
        if (folio == _folio) {
            refreshState();
            return;
        }
        // The old folio's handler, download handlers and preview are dropped before the field
        // changes, because unbind reads _folio.
        unbind();
        _folio = folio;
        if (_folio != null) {
            bind();
        }
        refreshState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching unbinds but keeps _folio, so a reattached view binds the same folio again.
        if (_folio != null && !_isBound) {
            bind();
            refreshState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        unbind();
        super.onDetachedFromWindow();
    }

    private void bind() {
        _isBound = true;
        // Callers make sure _folio is not null before calling bind.
        _folio.getChangedSignal().add(_folioChangedHandler);
        loadPreview();
    }

    private void unbind() {
        if (!_isBound) {
            return;
        }
        _isBound = false;
        _folio.getChangedSignal().remove(_folioChangedHandler);
        // Passing null removes the handlers from any watched download.
        watchDownload(null);
        cancelPreview();
        clearPreview();
    }

    /* - PREVIEW - */

    private void loadPreview() {
        // Any earlier request is cancelled first, so at most one request is outstanding.
        cancelPreview();
        // The request needs a folio, a positive width and a priority generator; the first two can
        // each trigger the load later, but setting the generator does not.
        if (_folio == null || _coverWidth <= 0 || _loadPriorityGenerator == null) {
            return;
        }
        PreviewDescriptor descriptor = new PreviewDescriptor(_folio, Orientation.PORTRAIT, new Dimension(_coverWidth, 0));
        _previewFuture = _folioPreviewProvider.getPreviewFuture(descriptor, _loadPriorityGenerator.generate());
        // The handler is added before submit, so a request that finishes at once still reaches
        // onPreviewDone.
        _previewFuture.getDoneSignal().add(_previewDoneHandler);
        _folioPreviewProvider.submit(_previewFuture);
    }

    private void cancelPreview() {
        if (_previewFuture != null) {
            // A result that arrives anyway is released in onPreviewDone
            _previewFuture.cancel(false);
            _previewFuture = null;
        }
    }

    private void clearPreview() {
        _previewImage.setImageDrawable(null);
        if (_displayedPreview != null) {
            _displayedPreview.release();
            _displayedPreview = null;
        }
    }

    /**
     * On the UI thread. The future's reference is kept while shown, otherwise released.
     */
    private void onPreviewDone(FolioPreviewProvider.RequestFuture future) {
        // Each future is handled once, so the handler is removed from its signal here.
        future.getDoneSignal().remove(_previewDoneHandler);
        if (future.isCancelled()) {
            return;
        }
        RefCountedBitmap preview = null;
        try {
            // The future is done at this point; on failure preview stays null and the previous
            // image remains.
            preview = future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "Unable to load preview %s", future.getDescriptor());
        }
        // A future superseded by a later loadPreview, or cancelled after it finished, still hands
        // over a reference, which is released here so its bitmap returns to the pool.
        if (future != _previewFuture) {
            if (preview != null) {
                preview.release();
            }
            return;
        }
        _previewFuture = null;
        if (preview != null) {
            // The old reference is released only once a new bitmap is in hand, so a failed load
            // never blanks the cover.
            clearPreview();
            _displayedPreview = preview;
            _previewImage.setImageBitmap(preview.getBitmap());
        }
    }

    /* - STATE - */

    private void postRefresh() {
        // Only the call that flips the flag from false to true posts the runnable.
        if (!_refreshPending.getAndSet(true)) {
            _uiHandler.post(_refreshRunnable);
        }
    }

    /**
     * On the UI thread: texts, action and progress from the folio and its current operation.
     */
    private void refreshState() {
        // Before onFinishInflate the children are null, so there is nothing to update yet.
        if (_actionButton == null) {
            return;
        }
        if (_folio == null) {
            _titleText.setText(null);
            _numberText.setText(null);
            _action = Action.NONE;
            _actionButton.setVisibility(INVISIBLE);
            _progressBar.setVisibility(INVISIBLE);
            return;
        }

        _titleText.setText(_folio.getMagazineTitle());
        _numberText.setText(_folio.getFolioNumber());
        if (_folio.isInstalled()) {
            _titleText.setHighlightColor();
            _numberText.setHighlightColor();
        } else {
            _titleText.setDefaultColor();
            _numberText.setDefaultColor();
        }

        Operation<?> operation = _folio.getCurrentStateChangingOperation();
        // Only a bound view subscribes to download signals. Any other case passes null, which
        // drops the current subscription.
        watchDownload(_isBound && operation instanceof BaseFolioDownload ? (BaseFolioDownload<?>) operation : null);

        // The bar stays hidden unless the current operation is a download.
        _progressBar.setVisibility(INVISIBLE);
        if (operation instanceof BaseFolioDownload) {
            BaseFolioDownload<?> download = (BaseFolioDownload<?>) operation;
            FolioDownloadProgress progress = download.getProgress();
            _progressBar.setVisibility(VISIBLE);
            // The bar is determinate only while downloading with a known total: for example,
            // 25,000 of 100,000 bytes gives 2,500,000 / 100,000 = 25 percent.
            if (progress.getTotalBytes() > 0 && progress.getState() == FolioDownloadProgress.State.DOWNLOADING) {
                _progressBar.setIndeterminate(false);
                _progressBar.setProgress((int) (progress.getBytesDownloaded() * 100 / progress.getTotalBytes()));
            } else {
                // Otherwise the bar spins, except when the download is paused or has failed; then
                // it is left as it was.
                _progressBar.setIndeterminate(!download.isPaused() && download.getState() != OperationState.FAILED);
            }
            // A paused or failed download offers Resume; a running one offers Cancel.
            _action = (download.isPaused() || download.getState() == OperationState.FAILED) ? Action.RESUME : Action.CANCEL;
        } else if (operation instanceof FolioPurchase) {
            _action = Action.PURCHASING;
        } else if (operation instanceof FolioArchive) {
            _action = Action.ARCHIVING;
        } else if (operation != null) {
            _action = Action.NONE;
        } else if (_folio.canUpdate()) {
            _action = Action.UPDATE;
        } else if (_folio.isInstalled() || _folio.isViewable()) {
            _action = Action.VIEW;
        } else if (_folio.canDownload()) {
            _action = Action.DOWNLOAD;
        } else if (_folio.canPurchase()) {
            _action = Action.BUY;
        } else {
            _action = Action.NONE;
        }
        showAction(_action);
    }

    private void showAction(Action action) {
        int label;
        switch (action) {
        case DOWNLOAD:
            label = R.string.cover_action_download;
            break;
        case BUY:
            label = R.string.cover_action_buy;
            break;
        case VIEW:
            label = R.string.cover_action_view;
            break;
        case UPDATE:
            label = R.string.cover_action_update;
            break;
        case CANCEL:
            label = R.string.cover_action_cancel;
            break;
        case RESUME:
            label = R.string.cover_action_resume;
            break;
        case PURCHASING:
            label = R.string.cover_action_purchasing;
            break;
        case ARCHIVING:
            label = R.string.cover_action_archiving;
            break;
        default:
            _actionButton.setVisibility(INVISIBLE);
            return;
        }
        _actionButton.setVisibility(VISIBLE);
        // Buy shows the folio's price when it has a non-empty one, and the generic label
        // otherwise.
        if (action == Action.BUY && _folio.getPrice() != null && _folio.getPrice().length() > 0) {
            _actionButton.setText(_folio.getPrice());
        } else {
            _actionButton.setText(label);
        }
        // While a purchase or archive runs, the button shows its label but cannot be clicked.
        _actionButton.setEnabled(action != Action.PURCHASING && action != Action.ARCHIVING);
    }

    /**
     * Follows the progress and state of the folio's running download.
     */
    private void watchDownload(BaseFolioDownload<?> download) {
        // The same download keeps its handlers, so they are never added twice.
        if (download == _watchedDownload) {
            return;
        }
        if (_watchedDownload != null) {
            _watchedDownload.getProgressSignal().remove(_downloadChangedHandler);
            _watchedDownload.getStateChangeSignal().remove(_downloadChangedHandler);
        }
        _watchedDownload = download;
        if (_watchedDownload != null) {
            _watchedDownload.getProgressSignal().add(_downloadChangedHandler);
            _watchedDownload.getStateChangeSignal().add(_downloadChangedHandler);
        }
    }

    /* - ACTIONS - */

    private void performAction(Action action) {
        // Held in a final local, so the deferred runnable acts on the folio shown at the click
        // even if the view is given another folio meanwhile.
        final Folio folio = _folio;
        if (folio == null) {
            return;
        }
        Operation<?> operation = folio.getCurrentStateChangingOperation();
        switch (action) {
        case DOWNLOAD:
        case UPDATE:
            final boolean isUpdate = action == Action.UPDATE;
            // The operation starts only after the metered-connection warning lets it go ahead.
            // Whether a new operation is allowed is checked again at that point, since the folio
            // may have changed in between.
            _alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable() {
                @Override
                public void run() {
                    if (folio.isNewStateChangingOperationAllowed()) {
                        start(isUpdate ? _operationFactory.createFolioUpdate(folio) : _operationFactory.createFolioDownload(folio));
                    }
                }
            }, null);
            break;
        case BUY:
            // A purchase needs the hosting context to be a PurchasingActivity; otherwise the click
            // does nothing.
            if (getContext() instanceof PurchasingActivity && folio.isNewStateChangingOperationAllowed()) {
                start(_operationFactory.createFolioPurchase(folio, (PurchasingActivity) getContext()));
            }
            break;
        case VIEW:
            start(_operationFactory.createViewFolio(null, folio));
            break;
        case CANCEL:
            // Cancel and Resume act on whatever operation is current at the click, which may
            // differ from the one that set the label.
            if (operation != null) {
                operation.cancel();
            }
            break;
        case RESUME:
            if (operation != null) {
                operation.resume();
            }
            break;
        default:
            break;
        }
        // Refreshed at once, so the button reflects an operation that has just started without
        // waiting for a signal.
        refreshState();
    }

    private void confirmArchive() {
        final Folio folio = _folio;
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.cover_archive_confirm_message)
                .setPositiveButton(R.string.alert_button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked again on confirmation, since another operation may have started
                        // while the dialog was open.
                        if (folio.isNewStateChangingOperationAllowed()) {
                            start(_operationFactory.createFolioArchive(folio));
                        }
                    }
                })
                .setNegativeButton(R.string.alert_button_no, null)
                .show();
    }

    private void start(Operation<?> operation) {
        try {
            // A second start of the same operation is logged and ignored rather than thrown to the
            // click handler.
            operation.start(_executor);
        } catch (Operation.DoubleStartException e) {
            DpsLog.w(DpsLogCategory.OPERATIONS, e, "Unexpected double start of %s", operation);
        }
    }
}
