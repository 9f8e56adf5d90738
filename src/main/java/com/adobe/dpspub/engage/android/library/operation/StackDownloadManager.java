package com.adobe.dpspub.engage.android.library.operation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.adobe.dpspub.engage.android.LibraryActivity;
import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.folioview.FolioActivity;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.library.FolioOpenController;
import com.adobe.dpspub.engage.android.library.model.Marketplace;
import com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.NotificationHelper;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayDeque;
import java.util.List;

import javax.inject.Inject;

/**
 * The <code>StackDownloadManager</code> class provides the 'LIFO' download queue behavior for the library app.
 * 
 * The most recently activated download becomes the current working download and pauses the previous one. When the
 * current working download is done, the next download in the deque is resumed or started.
 * 
 * It also tracks the resumed {@link android.app.Activity} so that a just downloaded folio can be opened
 * automatically while the {@link LibraryActivity} is in the foreground.
 */
public class StackDownloadManager implements Application.ActivityLifecycleCallbacks, DownloadManager {
    @Inject
    public StackDownloadManager(final Context context) {
        // The application context must be a MainApplication, or this cast throws.
        final MainApplication app = (MainApplication) context.getApplicationContext();
        app.getApplicationGraph().inject(this);
        _notificationBuilder = _notificationHelper.getNewBuilder().setSmallIcon(R.drawable.folio_library);
        app.registerActivityLifecycleCallbacks(this);
        // Lifecycle callbacks report only later events, so the activity already resumed is read
        // once here.
        _currentActivity = MainApplication.getCurrentActivity();
        _resources = context.getResources();
        _context = context;
    }

    /**
     * One builder, made at construction, is shared by every download and replaced in monitor, so
     * all updates go to the notification of the latest active download. A download that monitor
     * saw paused, and that is resumed later, updates the builder already there.
     */
    private Notification.Builder _notificationBuilder = null;
    private int _notificationProgress = -1;
    private Folio _notificationFolio = null;

    @Inject
    NotificationHelper _notificationHelper;

    // The log category for this class
    private final DpsLogCategory LOG_CAT = DpsLogCategory.DOWNLOAD;

    @Inject
    FolioOpenController _folioOpenController;

    @Inject
    FolioPreviewProvider _folioPreviewProvider;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    SettingsService _settingsService;

    /**
     * The top of the deque (peek/addFirst) is the current working download. Every read or change
     * of the deque happens under a lock on the deque itself.
     */
    private ArrayDeque<BaseFolioDownload<?>> _downloadDeque = new ArrayDeque<BaseFolioDownload<?>>();

    /**
     * Only this owner may be auto-opened. It is set when a download becomes the top and cleared on
     * any activity pause or resume, or once an open is attempted.
     */
    private OperationOwner _mostRecentlyDownloaded = null;

    private Activity _currentActivity = null;
    private Resources _resources;
    private Context _context;

    /**
     * Handles a download that is done.
     * <p>
     * On {@link OperationState#COMPLETED completion} the notification is switched to "ready", otherwise it is
     * cancelled.
     * <p>
     * If the done operation was the current working operation, its handlers are removed and {@link #internalStart} is
     * invoked to start the next one in the deque.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _doneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {

        @SuppressLint("NewApi")
        @Override
        public void onDispatch(final Operation<FolioDownloadProgress> operation) {

            // Current operation is done.
            final OperationState state = operation.getState();
            final Throwable thrown = operation.getThrowable();
            final BaseFolioDownload<?> folioDownload = (BaseFolioDownload<?>) operation;
            final String folioName = folioDownload.getFolioName();
            // Any state other than COMPLETED counts as a failure, including a cancel.
            final boolean isFail = operation.getState().equals(OperationState.COMPLETED) ? false : true;

            if (!isFail) {
                final Folio folio = (Folio) operation.getOwner();

                // On the Samsung marketplace no system notification is shown; progress is reported
                // only through sendSamsungBroadcast.
                if (!_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
                    // We are finished with this notification
                    final Intent intent = new Intent(_context, FolioActivity.class);
                    // If FolioActivity is already in the task, the activities above it are cleared
                    // and that instance receives the intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("folioId", folio.getId());
                    _notificationBuilder.setSmallIcon(R.drawable.folio_ready);
                    _notificationBuilder.setContentText(_resources.getString(R.string.folio_ready_message));
                    // Zero max and value with indeterminate false removes the progress bar from
                    // the notification.
                    _notificationBuilder.setProgress(0, 0, false);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setOngoing(false);
                    _notificationBuilder.setTicker(_resources.getString(R.string.folio_ready_message));
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras, so the tap opens the folio named in the latest intent.
                    _notificationBuilder.setContentIntent(PendingIntent.getActivity(_context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
                    _notificationBuilder.setAutoCancel(true);

                    // Notification.Builder.build() exists only from API 16, hence the
                    // @SuppressLint("NewApi") and the getNotification() branch for older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // Build.VERSION_CODES.JELLY_BEAN =
                                                                                   // 16
                        _notificationHelper.managerNotify(0, _notificationBuilder.build());
                    } else {
                        _notificationHelper.managerNotify(0, _notificationBuilder.getNotification());
                    }
                }

                // 1000 is full progress in tenths of a percent, sent as 100.0.
                sendSamsungBroadcast((BaseFolioDownload<?>) operation, 1000);
            } else {
                // Cancel the notification
                _notificationHelper.managerCancel(0);
                sendSamsungBroadcast((BaseFolioDownload<?>) operation, _notificationProgress);
            }

            // Log the operation states
            if (thrown == null) {
                DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
            } else {
                DpsLog.d(LOG_CAT, thrown, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
            }

            // We need to figure out if we are still the current working operation, because of the scenarios described
            // by explicit/non explicit operations.
            synchronized (_downloadDeque) {
                // Only the top of the deque is the current working download. A download that was
                // pushed down by another finishes without starting anything.
                if (operation.equals(_downloadDeque.peek())) {
                    // If we were the current working operation, then we need to removeSignalHandlers, and then start
                    // the next operation in the queue.
                    final BaseFolioDownload<?> oper = _downloadDeque.poll();
                    removeSignalHandlers(oper);
                    // internalStart(null) returns false, so an empty deque makes poll return null
                    // and ends the loop. A non-null top that cannot start is dropped and the next
                    // one is tried.
                    while (!internalStart(_downloadDeque.peek())) {
                        if (_downloadDeque.poll() == null) {
                            break;
                        }
                    }
                } else {
                    // If we were not the current working operation, then another operation became the current
                    // working operation, so there is no next operation to start here.
                }
            }

            // The open is attempted after the deque lock is released and the next download has
            // started.
            if (state.equals(OperationState.COMPLETED)) {
                // Now that other completion actions are done and out of our way, try to open the
                // just completed folio.
                final Folio folio = (Folio) operation.getOwner();
                DpsLog.d(LOG_CAT, "folio %s download is COMPLETED. try to auto open it", folio);
                tryOpenFolio(folio);
            }
        }
    };

    /**
     * When a monitored folio becomes viewable, we try to open it automatically.
     */
    private final Signal.Handler<List<PropertyChange<Folio>>> _changeHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {

        @Override
        public void onDispatch(final List<PropertyChange<Folio>> change) {
            for (final PropertyChange<Folio> propertyChange : change) {
                final String propertyName = propertyChange.getPropertyName();
                // The property name must match the string the Folio dispatches for its viewable
                // flag.
                if (propertyName.equals("isViewable")) {
                    final Folio folio = propertyChange.getChangedObject();
                    DpsLog.d(LOG_CAT, "folio %s is VIEWABLE. try to auto open it", folio);
                    tryOpenFolio(folio);
                }
            }
        }
    };

    /**
     * Updates the download progress notification.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _progressHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {

        // One handler instance serves every download, so this last value is shared across them.
        private int _lastProgress = -1;

        @Override
        public void onDispatch(final Operation<FolioDownloadProgress> operation) {
            final FolioDownloadProgress downloadProgress = operation.getProgress();
            // Progress in tenths of a percent, for example 512,000 of 2,048,000 bytes gives 250,
            // shown as "25%". With zero total bytes the double division yields NaN or Infinity,
            // which the int cast turns into 0 or Integer.MAX_VALUE.
            final int progress = (int) (downloadProgress.getBytesDownloaded() * 1000.0 / downloadProgress
                    .getTotalBytes());

            // The notification is rebuilt only when the tenths value changes.
            if (progress == _lastProgress)
                return;

            _lastProgress = progress;

            // Update the progress notification
            final Folio folio = (Folio) operation.getOwner();

            // A folio that becomes viewable mid-download gets a tappable notification that opens
            // it.
            if (folio != null && folio.isViewable()) {
                final Intent intent = new Intent(_context, FolioActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("folioId", folio.getId());
                _notificationBuilder.setTicker(_resources.getString(R.string.autoopen_message));
                _notificationBuilder.setContentText(_resources.getString(R.string.autoopen_message));
                _notificationBuilder.setContentIntent(PendingIntent.getActivity(_context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
                _notificationBuilder.setContentText(_resources.getString(R.string.downloadingnotification_message));
                _notificationBuilder.setOngoing(true);
                _notificationBuilder.setContentInfo(null);
                _notificationBuilder.setTicker(null);
                _notificationBuilder.setContentIntent(null);
                _notificationBuilder.setSmallIcon(R.drawable.folio_library);
            }

            _notificationBuilder.setContentInfo(progress / 10 + "%");
            // Progress is indeterminate while the state is declared before DOWNLOADING, so this
            // relies on the enum's declaration order.
            sendNotification((Folio) operation.getOwner(), progress,
                    (downloadProgress.getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal()));
        }
    };

    /**
     * This handler is about the explicit/non explicit operations scenario, described in {@link #monitor}.
     * <p>
     * An operation that becomes active while it is not the current working operation pauses the current one and is
     * put on top of the deque.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _stateChangeHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {

        @Override
        public void onDispatch(final Operation<FolioDownloadProgress> change) {
            // Early detection of done operations.
            if (change.isDone()) {
                // A done download no longer needs state tracking. Its done handler deals with the
                // deque.
                change.getStateChangeSignal().remove(StackDownloadManager.this._stateChangeHandler);
                return;
            }

            // This is the operation that actually did the state change.
            final OperationState currentState = change.getState();
            final BaseFolioDownload<?> folioDownload = (BaseFolioDownload<?>) change;
            final String folioName = folioDownload.getFolioName();
            if (change.isActive()) {
                synchronized (_downloadDeque) {
                    // Look at the top of the deque, that is the current working operation
                    final BaseFolioDownload<?> operation = _downloadDeque.peek();
                    if (change.equals(_downloadDeque.peek())) {
                        DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", currentState, folioName);
                    } else {
                        // It became active while another operation is the current working operation.
                        DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s] explicit", currentState, folioName);
                        // Passing null, for an empty deque, does nothing.
                        internalPause(operation);

                        // If we find an occurrence we remove it.
                        if (_downloadDeque.contains((BaseFolioDownload<?>) change)) {
                            // Removing the download before addFirst keeps it in the deque at most
                            // once.
                            _downloadDeque.remove((BaseFolioDownload<?>) change);
                        }

                        // Insert it at the top of the deque
                        _downloadDeque.addFirst((BaseFolioDownload<?>) change);
                        addSignalHandlers(((BaseFolioDownload<?>) change));
                        _mostRecentlyDownloaded = change.getOwner();
                    }
                }
            } else if (change.isPaused()) {
                DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", currentState, folioName);
                // The notification is cancelled only if it belongs to the paused download,
                // compared by reference.
                if (_notificationFolio == change.getOwner()) {
                    _notificationHelper.managerCancel(0);
                    sendSamsungBroadcast((BaseFolioDownload<?>) change, _notificationProgress);
                }
            }
        }
    };

    @Override
    public void onActivityCreated(final Activity arg0, final Bundle arg1) {
    }

    @Override
    public void onActivityDestroyed(final Activity arg0) {
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        // Both pause and resume clear the auto-open candidate, so a download that finishes after
        // the user leaves and returns is not opened automatically.
        synchronized (_downloadDeque) {
            _currentActivity = null;
            _mostRecentlyDownloaded = null;
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        synchronized (_downloadDeque) {
            _currentActivity = activity;
            _mostRecentlyDownloaded = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(final Activity arg0, final Bundle arg1) {
    }

    @Override
    public void onActivityStarted(final Activity arg0) {
    }

    @Override
    public void onActivityStopped(final Activity arg0) {
    }

    /**
     * Auto Open via the {@link FolioOpenController}.
     * <p>
     * The folio is opened only if it is the most recently downloaded one, the {@link LibraryActivity} is in the
     * foreground, the controller allows auto open and the folio's current operation was started from native code.
     * 
     * @param folio the folio we are trying to open.
     */
    private void tryOpenFolio(final Folio folio) {
        // The folio is compared with equals() against an OperationOwner.
        if (folio.equals(_mostRecentlyDownloaded) && (_currentActivity instanceof LibraryActivity)
                && _folioOpenController.canAutoOpenFolio(folio)
                && isOperationStartedFromNative(folio.getCurrentStateChangingOperation())) {

            // This is very important, if we do not do this, and the Library goes to background, then to foreground,
            // there will be a second attempt to open the folio.
            _mostRecentlyDownloaded = null;

            _folioOpenController.openFolio(folio);
        }
    }

    /**
     * This check is being used by {@link #tryOpenFolio}.
     * 
     * @param operation the Operation that supposedly puts the Folio from one state to another.
     * @return true if the {@link Operation} has an id and that id starts with "Native-"
     */
    private boolean isOperationStartedFromNative(final Operation<?> operation) {
        // Only operations whose id starts with "Native-" allow auto open. A null operation or id
        // gives false.
        return operation != null && operation.getId() != null && operation.getId().startsWith("Native-");
    }

    @SuppressWarnings("unchecked")
    private boolean internalPause(final BaseFolioDownload<?> downloader) {
        boolean pause = false;
        if (downloader != null) {
            // Mark the download as paused by another download.
            downloader.trackPausedByAnotherDownload();

            // Remove signal handlers for the monitor operation
            removeSignalHandlers(downloader);

            // Pause the download
            pause = downloader.pause();
        }
        return pause;
    }

    @SuppressWarnings("unchecked")
    private boolean internalStart(final BaseFolioDownload<?> downloader) {
        boolean start = false;
        if (downloader != null) {
            // We may have an operation to start in the dequeue.
            addSignalHandlers(downloader);
            if (downloader.isPaused()) {
                // The top operation may be a previously paused operation that has not finished yet.
                start = downloader.resume();
            } else if (downloader.isCancelled()) {
                // The top operation may be a previously cancelled operation that has not finished yet.
                start = true;
            } else {
                // This would be the top operation that was never started, so we start it manually and go on.
                try {
                    downloader.start(_executor);
                    start = true;
                } catch (final Operation.DoubleStartException e) {
                    DpsLog.w(LOG_CAT, e, "Unexpected double start");
                }
            }
            // We were not able to re-start the operation, remove signal handlers.
            if (!start) {
                removeSignalHandlers(downloader);
            }
        }
        return start;
    }

    /**
     * Add the necessary handlers to the Operation.
     * 
     * @param operation the Operation we want to add the handlers to.
     */
    private void addSignalHandlers(final BaseFolioDownload<?> operation) {
        operation.getWorkDoneSignal().add(_doneHandler);
        operation.getProgressSignal().add(_progressHandler);
        ((Folio) operation.getOwner()).getChangedSignal().add(_changeHandler);
    }

    /**
     * Remove the handlers added by {@link #addSignalHandlers} from the Operation.
     * 
     * @param operation the Operation we want to remove the handlers from.
     */
    private void removeSignalHandlers(final BaseFolioDownload<?> operation) {
        operation.getWorkDoneSignal().remove(_doneHandler);
        operation.getProgressSignal().remove(_progressHandler);
        ((Folio) operation.getOwner()).getChangedSignal().remove(_changeHandler);
    }

    /**
     * Starts monitoring a download that is not done yet.
     * <p>
     * The state changes of the operation are always observed. If the operation is already active, the current working
     * operation is paused, a new progress notification is started and the operation becomes the current working
     * operation on top of the deque.
     * 
     * @param operation is the monitored operation.
     */
    @Override
    public void monitor(final BaseFolioDownload<?> operation) {
        // A download that is not yet active only gets the state-change handler. It joins the deque
        // when it becomes active.
        if (operation.isDone()) {
            // Don't monitor done operations.
            return;
        }

        DpsLog.d(LOG_CAT, "[FolioDownload - %9s] start to monitor Folio=[%s]", operation.getState(),
                operation.getFolioName());

        // Always notice when your folio changes state.
        operation.getStateChangeSignal().add(_stateChangeHandler);

        // If operation is active, then it becomes the current working operation.
        if (operation.isActive()) {
            synchronized (_downloadDeque) {
                // Pause the current working operation.
                final BaseFolioDownload<?> job = _downloadDeque.peek();
                internalPause(job);

                // Reset the notification state
                _notificationProgress = -1;
                final Folio folio = operation.getFolio();
                _notificationFolio = folio;

                // Start a fresh notification for this download.
                _notificationBuilder = _notificationHelper.getNewBuilder();

                _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
                _notificationBuilder.setContentText(_resources.getString(R.string.downloadingnotification_message));
                _notificationBuilder.setOngoing(true);
                _notificationBuilder.setContentInfo(null);
                _notificationBuilder.setTicker(null);
                _notificationBuilder.setContentIntent(null);
                _notificationBuilder.setSmallIcon(R.drawable.folio_library);

                // Uses the same tenths-of-a-percent and indeterminate rules as the progress
                // handler.
                sendNotification(
                        folio,
                        (int) (operation.getProgress().getBytesDownloaded() * 1000.0 / operation.getProgress()
                                .getTotalBytes()),
                        (operation.getProgress().getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING
                                .ordinal()));

                // Add it as the current working operation.
                _downloadDeque.addFirst(operation);
                addSignalHandlers(operation);
                _mostRecentlyDownloaded = operation.getOwner();
            }
        }
    }

    @Override
    public void informOfArchive(final Folio folio) {
        // Compared by reference.
        if (folio == _notificationFolio) {
            _notificationHelper.managerCancel(0);
        }
    }

    @Override
    public void clearDownloadQueueExceptTop() {
        synchronized (_downloadDeque) {
            // Entries are removed from the tail, the oldest ones, until at most one remains; an
            // empty deque ends the loop at once. The comparison is by reference.
            while (_downloadDeque.peekFirst() != null && _downloadDeque.peekFirst() != _downloadDeque.peekLast()) {
                final BaseFolioDownload<?> folio = _downloadDeque.removeLast();
                removeSignalHandlers(folio);
            }
        }
    }

    /**
     * Sends the global notification to update the progress bar
     * 
     * @param progress the progress in tenths of a percent
     */
    @SuppressLint("NewApi")
    private synchronized void sendNotification(final Folio notificationFolio, final int progress,
            final boolean indeterminate) {
        // A repeated value is skipped. On the Samsung marketplace this field is not updated here,
        // so it keeps its last value.
        if (progress == _notificationProgress)
            return;

        // The title is changed only when the progress belongs to a different folio than the one
        // last notified.
        if (_notificationFolio != notificationFolio) {
            _notificationFolio = notificationFolio;
            _notificationBuilder.setContentTitle(_notificationFolio.getMagazineTitle() + " "
                    + _notificationFolio.getFolioNumber());
        }

        if (!_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
            _notificationProgress = progress;
            final int max = 1000;
            final int value = Math.min(max, Math.max(0, progress));
            // Progress is in tenths of a percent, clamped to 0..1000
            _notificationBuilder.setProgress(max, value, indeterminate);
            _notificationBuilder.setLargeIcon(android.graphics.BitmapFactory.decodeResource(_resources,
                    R.drawable.whiteicon));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // Build.VERSION_CODES.JELLY_BEAN = 16
                _notificationHelper.managerNotify(0, _notificationBuilder.build());
            } else {
                _notificationHelper.managerNotify(0, _notificationBuilder.getNotification());
            }
        }

        // Runs for every marketplace; sendSamsungBroadcast itself returns unless the marketplace
        // is Samsung.
        sendSamsungBroadcast((BaseFolioDownload<?>) _notificationFolio.getCurrentStateChangingOperation(), progress);
    }

    private synchronized void sendSamsungBroadcast(final BaseFolioDownload<?> operation, final int progress) {
        // Does nothing for a null operation or outside the Samsung marketplace.
        if (operation != null && _settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
            final Folio folio = operation.getFolio();

            final Intent intent = new Intent("com.sec.app.magazine.DOWNLOAD_PROGRESS");
            intent.putExtra("productId", folio.getProductId());
            intent.putExtra("state", operation.getState().toString());
            // Converts tenths to percent, for example 250 becomes 25.0.
            intent.putExtra("progress", progress / 10.0);
            MainApplication.getAppContext().sendBroadcast(intent);
        }
    }
}
