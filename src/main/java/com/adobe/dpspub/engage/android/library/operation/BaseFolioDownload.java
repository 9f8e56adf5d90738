/*
 * Abstract long-running operation that downloads a folio. doWork checks the network and the
 * folio's compatibility, then runs a pre-download phase in which the verification requests and the
 * manifest and metadata fetches proceed concurrently. After that it moves sections from a priority
 * queue into a single-slot active collection and sleeps on _workLock until section callbacks,
 * resume or cancel wake it, and it ends by reporting completion to the distribution service. The
 * pending and active collections and the folio reference are stored through ORMLite by persist and
 * unpersist on the background executor, and they are rebuilt lazily from a Base64 string the first
 * time they are read. Subclasses supply the DAO, the section download start, the section filter
 * and the tracking hooks.
 */
package com.adobe.dpspub.engage.android.library.operation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;

import com.adobe.dpspub.engage.android.LibraryActivity;
import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.distribution.DistributionService;
import com.adobe.dpspub.engage.android.distribution.EntitlementVerificationResponse;
import com.adobe.dpspub.engage.android.foliomodel.parser.FolioXmlReader;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.library.operation.exceptions.FolioDownloadException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.ManifestRetrievalFailedException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.MetadataRetrievalFailedException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.NetworkUnavailableException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.OperationException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.SectionDownloadException;
import com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider;
import com.adobe.dpspub.engage.android.logging.LoggingService;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Section;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.persistence.Persistable;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.persistence.PostConstruct;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.AlertUtils;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.NotificationHelper;
import com.adobe.dpspub.engage.android.utils.PreferencesService;
import com.adobe.dpspub.engage.android.utils.StorageLocation;
import com.adobe.dpspub.engage.android.utils.StorageUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.factories.StreamFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * T is the concrete type stored through getInternalDao; persist and unpersist cast this object to
 * T, so a subclass should use its own type as T.
 */
public abstract class BaseFolioDownload<T> extends Operation<FolioDownloadProgress> implements Persistable, PostConstruct {

	/**
	 * Static, so one manager serves every download; it is filled by the static injection class
	 * rather than per instance.
	 */
	@Inject static PersistenceManager _persistenceManager;
	@Inject PersistenceUtils _persistenceUtils;
	@Inject OperationFactory _operationFactory;
	@Inject DownloadManager _downloadManager;
	@Inject DistributionService _distributionService;
	@Inject NotificationHelper _notificationHelper;
	@Inject BitmapFactory _bitmapFactory;
	@Inject TrackerService _trackerService;
	@Inject BackgroundExecutor _executor;
	@Inject NetworkUtils _networkUtils;
	@Inject AlertUtils _alertUtils;
	@Inject FileUtils _fileUtils;
	@Inject SettingsService _settingsService;
	@Inject StreamFactory _streamFactory;
	@Inject FolioXmlReader _folioXmlReader;
	@Inject StorageUtils _storageUtils;
	@Inject LoggingService _loggingService;
	@Inject PreferencesService _preferencesService;
    @Inject FolioPreviewProvider _folioPreviewProvider;

	/**
	 * Stored as a foreign key, so an instance loaded from the database may hold only the folio's
	 * id until _getFolio reloads the full folio.
	 */
	@DatabaseField(columnName = "folioId", foreign = true)
	private Folio _folio;
	/**
	 * Set during preDownload from the entitlement check; postDownload reads its nonce, so
	 * postDownload depends on preDownload having completed first.
	 */
	protected EntitlementVerificationResponse _er;

	/**
	 * Base64 string of the serialized pending and active section collections, written by persist
	 * and read back once by loadSerializedPersistenceData.
	 */
	@DatabaseField(columnName = "serializedPersistenceData")
	protected String _serializedPersistenceData;
	/**
	 * Guards the one-time load of both section collections and also serves as the lock for that
	 * load.
	 */
	private AtomicBoolean _haveLoadedQueues = new AtomicBoolean(false);
	/**
	 * Pending sections, polled in the order defined by Section's natural ordering.
	 */
	private final PriorityBlockingQueue<Section> _sectionQueue = new PriorityBlockingQueue<Section>();
	/**
	 * Capacity one, so at most one section downloads at a time; the fill loop in processQueue
	 * stops at size 1 to match, and ArrayBlockingQueue.add throws when the queue is full.
	 */
	private final Collection<Section> _activeSections = new ArrayBlockingQueue<Section>(1);

	/**
	 * False until setFolio runs or until _getFolio has made its single attempt to reload the folio
	 * from its DAO.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);

	/**
	 * Last progress seen from each active section operation, so _progressHandler can add only the
	 * difference since the previous report to the folio-wide totals.
	 */
	private final Map<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress> _operationProgress = new ConcurrentHashMap<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress>();

	/**
	 * Persisted with the row; a non-null value is an error recorded by a section or the network
	 * handler, which checkForFailure rethrows on the work thread after pausing.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE) private Throwable _executionException = null;
	/**
	 * doWork waits on this lock, and doMoreWork and cancel notify it.
	 */
	private final Object _workLock = new Object();
	/**
	 * Serializes DAO writes and deletes so that persist and unpersist tasks running on the
	 * executor do not interleave.
	 */
	private final Object _persistenceLock = new Object();
	/**
	 * Once unpersist sets this it is never cleared, so later persist calls do nothing and a
	 * deleted row is not written back.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	/**
	 * resume resets this to false, so the verification phase runs again after every pause.
	 */
	protected boolean _preDownloadComplete = false;
	private WifiManager.WifiLock _wifiLock = null;

	private final Object _exceptionLock = new Object();

	public BaseFolioDownload() {
		super(true);
		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
	}

	// If constructed in the cancelled state, reset the folio and complete the operation
	public void postConstruct() {
		super.postConstruct();

		if (this.getState().equals(OperationState.CANCELLED)) {
			// Reset and completion run on the executor so postConstruct returns without waiting;
			// triggerCompletion(true) forces the stored row to be deleted.
			_executor.execute(new Runnable() {
				public void run() {
					_getFolio().reset(_key);
					try {
						triggerCompletion(true);
					} catch (OperationException e) {
						DpsLog.e(DpsLogCategory.OPERATIONS, e);
					}
				}
			});
		}
	}

	/**
	 * Marks the folio as loaded so _getFolio never replaces it with a database copy, and makes the
	 * folio the owner of this operation.
	 */
	public void setFolio(Folio folio) {
		_folio = folio;
		_haveLoadedFolio.set(true);
		setOwner(_folio);
	}

	@Override
	public FolioDownloadProgress getProgress() {
		// Progress is created lazily under _progressLock; the first call derives it from active
		// and installed sections through resetProgress.
		synchronized(_progressLock) {
			if (super.getProgress() == null)
				resetProgress();
			return (FolioDownloadProgress) super.getProgress();
		}
	}

	@Override
	public void doWork() throws Throwable {
		// Stays -1 unless the loop is reached; it is read only on the success path, after
		// postDownload.
		long startTime = -1;

		try {
			_downloadManager.monitor(this);
			// Each run starts out non-terminal, so a terminal flag from an earlier run does not
			// decide whether triggerCompletion keeps this run's row.
			synchronized(_isFailureTerminalLock) {
				_isFailureTerminal = false;
			}
			// The Wi-Fi lock and network listener are set up before any check can throw, and the
			// finally block undoes both whatever the outcome.
			acquireWifiLock();
			_networkUtils.monitorNetworkState();
			_networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);

			// Fails before anything is persisted or changed on the folio.
			if (!_networkUtils.isOnline())
				throw new NetworkUnavailableException();
			if (_getFolio() == null)
				throw new IllegalStateException("setFolio was never called for FolioDownload");
			if (!_getFolio().isCompatible()) {
				throw new FolioDownloadException(ViewerExceptionCode.APP_VERSION_NOT_SUPPORTED, "Attempting to downlaod a " + _getFolio() + " that is newer (V" + _getFolio().getTargetViewerVersion() + ") than this viewer (V" + MainApplication.VIEWER_VERSION + ") supports.");
			}
			// Stores the row early, asynchronously, so the download can be found and resumed even
			// if this run fails.
			persist();
			checkForInterruption(false);
			// Records the server version as the installed version before any bytes arrive.
			_getFolio().setInstalledVersion(_key, _getFolio().getCurrentServerVersion());
			// An existing volume id is kept so a resumed download keeps writing to the storage it
			// started on; only a first run takes the currently selected location.
			if (_getFolio().getVolumeId() == null){
				_getFolio().setVolumeId(_key, _storageUtils.getSelectedLocationVolumeId());
				DpsLog.d(DpsLogCategory.DOWNLOAD, "Setting volume id '%s' on folio", _getFolio().getVolumeId());
			}
			else{
				DpsLog.d(DpsLogCategory.DOWNLOAD, "Using existing volume id '%s'", _getFolio().getVolumeId());
			}
			startTime = System.currentTimeMillis();

			// Every section is queued only when both collections are empty; if either was restored
			// from persistence, only the remaining sections are downloaded.
			if (_getSectionQueue().isEmpty() && _getActiveSections().isEmpty())
				_getSectionQueue().addAll(_getFolio().getSections().values());

			// Loop until preDownload has completed and both the section queue and the active sections are empty
			while (!_preDownloadComplete || _getSectionQueue().size() > 0 || _getActiveSections().size() > 0) {
				// Example: on the first pass preDownload runs; if it is paused,
				// _preDownloadComplete stays false and the loop waits on _workLock until resume,
				// which resets the flag and calls doMoreWork, or cancel wakes it.
				preDownloadIfNecessary();
				if (_preDownloadComplete) {
					try {
						// A pause inside processQueue is swallowed so the thread falls through to
						// the wait below.
						processQueue();
					} catch (Operation.PausedException e) {}
				}
				// There is NOT more work to do - just wait for SectionDownloads to finish
				synchronized (_workLock) {
					// Blocks only while verification is unfinished or a section is still active;
					// otherwise the loop goes straight back to check the queues.
					if (_preDownloadComplete == false || !_getActiveSections().isEmpty()) {
						_workLock.wait();
					}
				}

				// After every wake-up, cancellation or pause is checked first, and then any error
				// recorded by a handler is rethrown.
				checkForInterruption();
				checkForFailure();
			} // end while preDownload not completed or queues are not empty

			// Reached only once pre-download has finished and both section collections are empty.
			postDownload();

			DpsLog.v(DpsLogCategory.DOWNLOAD, "%s Total Time: %sms", _getFolio().getId(), (System.currentTimeMillis() - startTime));
		} catch (Throwable exception) {
			// The alert is only scheduled here; the same throwable is rethrown so the caller still
			// sees the failure.
			handleDownloadException(exception);
			throw exception;
		} finally {
			releaseWifiLock();
			_networkUtils.getNetworkChangedSignal().remove(_networkChangedHandler);
			_networkUtils.stopMonitoringNetworkState();
		}
	}

	private void preDownloadIfNecessary()
			throws FolioDownloadException, MetadataRetrievalFailedException,
			SectionDownloadException, InterruptedException, IOException {
		if (!_preDownloadComplete) {
			try {
				preDownload();
			} catch (Operation.PausedException e) {
			}
		}
	}

	/**
	 * Only a ViewerException that carries a user-facing message produces an alert, and only while
	 * the current activity is a LibraryActivity that has not disabled native alerts; other
	 * throwables are ignored here. The activity is checked again on the UI thread because it may
	 * have changed before the Runnable ran, and any failure while building or showing the alert is
	 * swallowed so it cannot replace the original exception.
	 */
	private void handleDownloadException(final Throwable e) {
		if ((e instanceof ViewerException)) {
			final ViewerException viewerException = (ViewerException) e;

			if (viewerException.getUserFacingErrorMessage() != null) {
				try {
					Activity currentActivity = MainApplication.getCurrentActivity();

					if (currentActivity instanceof LibraryActivity &&
							!((LibraryActivity)currentActivity).shouldDisableNativeAlert()) {
						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String alertMessage = viewerException.getUserFacingErrorMessage();

								try {
									AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
									if (builder != null) {
										AlertDialog alert;

										builder.setMessage(alertMessage);
										builder.setNegativeButton(R.string.label_ok_text, null);
										alert = builder.create();

										if (MainApplication.getCurrentActivity() instanceof LibraryActivity) {
											alert.show();
										}
									}
								} catch (Throwable t) {
								}
							}
						});
					}
				} catch (Throwable t) {
				}
			}
		}
	}

	@Override
	public boolean cancel() {
		boolean toReturn;
		// Section operations are cancelled only if this operation accepted the cancel; notifyAll
		// then wakes the doWork loop so checkForInterruption can end it.
		if ((toReturn = super.cancel())) {
			for (Section section : _getActiveSections()) {
				Operation<?> sectionOperation = section.getCurrentStateChangingOperation();
				if (sectionOperation != null)
					sectionOperation.cancel();
			}
			synchronized (_workLock) {
				_workLock.notifyAll();
			}
		}
		return toReturn;
	}

	@Override
	public boolean suspend() {
		boolean toReturn;
		// Unlike cancel, suspend does not wake the work loop.
		if ((toReturn = super.suspend())) {
			for (Section section : _getActiveSections()) {
				Operation<?> sectionOperation = section.getCurrentStateChangingOperation();
				if (sectionOperation != null)
					sectionOperation.suspend();
			}
		}
		return toReturn;
	}

	@Override
	public boolean pause() {
		boolean toReturn = false;

		// A pause is tracked only when no error is pending; an error-driven pause from
		// checkForFailure is reported through trackRecoverableError instead.
		if (_executionException == null) {
			trackPaused();
		}

		if (super.pause()) {
			toReturn = true;
			DpsLog.d(DpsLogCategory.DOWNLOAD, "[PAUSE] Foliodownload w/ ID %s, %d active sections", getId(), _getActiveSections().size());
			for (Section section : _getActiveSections()) {
				Operation<?> sectionOperation = section.getCurrentStateChangingOperation();
				if (sectionOperation != null)
					sectionOperation.pause();
			}
			// Persisting after the pause keeps the stored queues current for a later resume.
			persistIfStarted();
		}
		return toReturn;
	}

	@Override
	public boolean resume() {
		boolean toReturn = false;

		// Cleared before super.resume so the verification phase reruns and checkForFailure does
		// not rethrow the old error on the resumed run.
		_preDownloadComplete = false;
		_executionException = null;

		if (super.resume()) {
			toReturn = true;
			DpsLog.d(DpsLogCategory.DOWNLOAD, "[RESUME] Foliodownload w/ ID %s, %d active sections", getId(), _getActiveSections().size());
			// Sets the state to QUOTA_PENDING and wakes the sleeping doWork loop so it starts
			// over.
			updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, FolioDownloadProgress.State.QUOTA_PENDING));
			persistIfStarted();
			doMoreWork();
		}

		return toReturn;
	}

	// Sections should be added to downloads through the addSection method
	public boolean addSection(Section section) {
		boolean added = false;

		// A section is accepted only if it belongs to this folio and the subclass filter allows
		// it; requested bytes then grow by its size, e.g. 1000 plus a 250-byte section gives 1250.
		if (_getFolio().getSections().values().contains(section) && shouldDownloadSection(section)) {
			// Locking the queue keeps this add and the progress update consistent with the poll in
			// processQueue.
			synchronized(_getSectionQueue()) {
				added = _getSectionQueue().add(section);
				updateRequestedBytesProgress(getProgress().getTotalRequestedBytes() + section.getDownloadSize());
				persistIfStarted();
			}
		}

		return added;
	}

	/* - PERSISTABLE IMPLEMENTATION - */

	public abstract Dao<T, String> getInternalDao() throws SQLException;

	/**
	 * Returns at once and does the work on the executor, so callers never block on the database.
	 * The collections are written pending first and active second, the same order
	 * loadSerializedPersistenceData reads them. If serialization fails, the previous string is
	 * kept and the row is still written.
	 */
	public void persist() throws SQLException {
		if (_unpersisted.get())
			return;

		_executor.execute(new Runnable() {
			public void run() {
				DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioDownload w/id: %s and folio: %s", getId(), _folio);

				ArrayList<Collection<Section>> sectionQueues = new ArrayList<Collection<Section>>(2);
				sectionQueues.add(0, _getSectionQueue());
				sectionQueues.add(1, _getActiveSections());

				try {
					_serializedPersistenceData = _persistenceUtils.writeObjectCollectionsForPersistence(sectionQueues);
				} catch (IOException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem serializing the Section collections for foliodownload [%s]", BaseFolioDownload.this);
				}
				synchronized(_persistenceLock) {
					try {
						// createOrUpdate inserts the row the first time and updates it on later
						// calls.
						getInternalDao().createOrUpdate((T) BaseFolioDownload.this);
					} catch(SQLException e) {
						DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to persist FolioDownload");
					}
				}
			}
		});
	}

	public void unpersist() throws SQLException {
		// getAndSet makes the delete happen at most once, even if unpersist is called repeatedly
		// or from several threads.
		if (_unpersisted.getAndSet(true))
			return;

		_executor.execute(new Runnable() {
			public void run() {
				synchronized(_persistenceLock) {
					try {
						getInternalDao().delete((T) BaseFolioDownload.this);
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to unpersist FolioDownload");
					}
				}
			}
		});
	}

	public Folio getFolio() {
		return _getFolio();
	}

	/**
	 * On the first call for an instance loaded from the database, where setFolio was never called,
	 * replaces the foreign-key stub with the full folio from its DAO. After a database error the
	 * stub is returned and no further reload is tried.
	 */
	protected Folio _getFolio() {
		synchronized(_haveLoadedFolio) {
			// ensure we only read the folio freshly once
			if (!_haveLoadedFolio.getAndSet(true)) {
				try {
					Dao<Folio, String> folioDao = Folio.getDao();
					setFolio(folioDao.queryForId(_folio.getLocalStorageId()));
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
				}
			}
		}
		return _folio;
	}

	/**
	 * Saves the current queues and resets the folio's state under this operation's key.
	 */
	@Override
	protected void cleanUp() {
		try {
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist BaseFolioDownload during cleanup");
		}

		_getFolio().reset(_key);
	}

	@Override
	protected void triggerCompletion(boolean forceRemove) throws OperationException {
		super.triggerCompletion(forceRemove);
        // Cancellation is tracked after the base completion has settled the final state.
        if (getState() == OperationState.CANCELLED) {
            trackCancel();
        }

		// The stored row is kept only for an unforced, non-terminal failure, so that download can be
		// resumed later. All other completions delete it.
		if (forceRemove || getState() != OperationState.FAILED || this.isFailureTerminal()) {
			try {
				unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}

	/* - PROTECTED METHODS - */

	protected abstract void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> op);
	protected abstract void downloadSection(Section section);
	/**
	 * Checked both when a section is added and again when it is polled, so a section can be
	 * filtered out at either point.
	 */
	protected abstract boolean shouldDownloadSection(Section section);

	// Retrieves the in-memory queue, and loads the persisted data if not already loaded
	protected PriorityBlockingQueue<Section> _getSectionQueue() {
		loadSerializedPersistenceData();
		return _sectionQueue;
	}

	// Retrieves the in-memory active sections list, and loads the persisted data if not already loaded
	protected Collection<Section> _getActiveSections() {
		loadSerializedPersistenceData();
		return _activeSections;
	}

	/**
	 * The body runs at most once per instance, even when reading fails. The pending queue is read
	 * before the active collection, mirroring persist, and the Queryable lets the reader resolve
	 * section ids through Section's DAO. When no string is stored, both collections keep their
	 * current contents.
	 */
	private void loadSerializedPersistenceData() {
		synchronized(_haveLoadedQueues) {
			if (!_haveLoadedQueues.getAndSet(true)) {
				ObjectInputStream objectInputStream = null;
				try {
					if (_serializedPersistenceData != null && _serializedPersistenceData.length() > 0) {
						byte[] bytes = Base64.decode(_serializedPersistenceData, Base64.DEFAULT);
						objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
						Queryable<Section> queryForSection = new Queryable<Section>() {
							@Override
							public Section queryForId(String id) throws SQLException{
								Dao<Section, String> sectionDao = Section.getDao();
								return sectionDao.queryForId(id);
							}

						};
						_persistenceUtils.readPersistedObjectCollection(objectInputStream, _sectionQueue, queryForSection);
						_persistenceUtils.readPersistedObjectCollection(objectInputStream, _activeSections, queryForSection);
						objectInputStream.close();
					}
				} catch (IOException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
				} catch (SQLException e) {
					DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
				}
			}
		}
	}

	/**
	 * A full Wi-Fi lock keeps the radio awake while downloading; the lock is skipped silently when
	 * there is no app context or no Wi-Fi service.
	 */
	private void acquireWifiLock() {
		Context context = MainApplication.getAppContext();
		if (context != null) {
			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				_wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, DpsLogCategory.DOWNLOAD.name());
				if (!_wifiLock.isHeld()) {
					_wifiLock.acquire();
				}
			}
		}
	}

	/**
	 * Releases only a lock that is actually held, so it can run in the finally block even when
	 * acquiring was skipped.
	 */
	private void releaseWifiLock() {
		if (_wifiLock != null) {
			if (_wifiLock.isHeld()) {
				_wifiLock.release();
			}
		}
	}

	/**
	 * Runs the checks that must pass before any section is fetched. The download-allowed,
	 * entitlement, manifest and metadata requests start together on the executor, then their
	 * results are read in a fixed order: allowance, entitlement, local folio checks, manifest,
	 * metadata. The local checks start only after the entitlement has updated the folio, because
	 * they read its format version, volume and size. The interruption checks between waits let a
	 * pause or cancel end the phase early.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void preDownload() throws FolioDownloadException, MetadataRetrievalFailedException, SectionDownloadException, PausedException, InterruptedException, IOException {
		checkForInterruption(true);

		// Futures for the two initial network calls:
		// * verifyDownloadAllowed
		// * verifyEntitlement
		final FutureTask<Boolean> downloadVerification = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return _distributionService.verifyDownloadAllowed();
			}
		});

		final FutureTask<EntitlementVerificationResponse> er = new FutureTask<EntitlementVerificationResponse>(new Callable<EntitlementVerificationResponse>() {
			@Override
			public EntitlementVerificationResponse call() throws Exception {

				return _distributionService.verifyEntitlement(_getFolio());
			}
		});

		// Returns the first failing check as an exception instead of throwing it, so
		// folioCheck.get() yields it without an ExecutionException wrapper.
		final FutureTask<FolioDownloadException> folioCheck = new FutureTask<FolioDownloadException>(new Callable<FolioDownloadException>() {
			@Override
			public FolioDownloadException call() throws Exception {
				// Check min version supported
				if (_folio.getFormatVersion().compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0)
					return (new FolioDownloadException(ViewerExceptionCode.FOLIO_FORMAT_VERSION_NOT_SUPPORTED,
							"Attempting to download a " + _folio + "which format version ("
								+ _folio.getFormatVersion() +
								") is smaller than the min version(" + MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION + ")"));

				// Check if external storage is available
				StorageLocation location = _storageUtils.getLocation(_folio.getVolumeId());
				if (null == location || !location.canWrite()) {
					return (new FolioDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "External storage is not present! Cannot download content."));
				}

				// Check disk space
				String itemRoot = _getFolio().getRoot().getParent();
				StatFs fs = _fileUtils.createStatFs(itemRoot);
				long freeBlocks, blockSize;

				// The long-returning StatFs methods exist only from API 18, so older devices use
				// the int versions.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					freeBlocks = fs.getAvailableBlocks();
					blockSize = fs.getBlockSize();
				}
				else {
					freeBlocks = fs.getAvailableBlocksLong();
					blockSize = fs.getBlockSizeLong();
				}

				// Example: 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes, compared
				// with the folio's full download size.
				long freeSpace = freeBlocks * blockSize;
				if (freeSpace < _getFolio().getDownloadSize())
					return (new FolioDownloadException(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD, "There is not enough space to download " + _getFolio()));
				// If we passed all the checks, return null
				return null;
			}
		});

		// Futures for the two manifest network calls
		final FutureTask<FolioDescriptor> manifest = getManifestFuture();
		final FutureTask<FolioDescriptor> metadata = getMetadataFuture();
		// All four network futures start before any result is awaited, so they overlap; folioCheck
		// starts later.
		_executor.execute(er);
		_executor.execute(downloadVerification);
		_executor.execute(manifest);
		_executor.execute(metadata);

		// Now wait on the entitlements future, if there are any exceptions, throw them to be handled
		try {
			// Verify if download allowed
			boolean isDownloadAllowed = downloadVerification.get();
			if (!isDownloadAllowed) {
				throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED, "It appears that this publisher account has run out of downloads.");
			}
			checkForInterruption(true);
			// Verify entitlement
			_er = er.get();
			checkForInterruption(true);
			if (_er == null)
				throw new FolioDownloadException(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, "The entitlement provided for the " + _getFolio() + " does not appear to be valid");
			// EntitlementVerificationResponse has information about the folio, so update the folioModel
			_getFolio().updateWith(_key, _er.folioDescriptor);
			// Start folio folioCheck
			_executor.execute(folioCheck);
			// check if the folioCheck was successful
			checkForInterruption(true);
			FolioDownloadException folioCheckException = folioCheck.get();
			if (folioCheckException != null) {
				throw folioCheckException;
			}
			checkForInterruption(true);

			long sectionBytes = 0;
			for (Section section : _getSectionQueue())
				sectionBytes += section.getDownloadSize();
			// Total bytes come from the folio; requested bytes are set to the queued sections' sum
			// only when addSection has not already set a positive total, because null leaves a
			// field unchanged.
			updateProgress(getProgress().cloneForUpdate(_getFolio().getDownloadSize(), getProgress().getTotalRequestedBytes() > 0 ? null : sectionBytes, null, null, null, FolioDownloadProgress.State.METADATA));
			trackStartResume();

			// Check if we have a manifest yet
			FolioDescriptor manifestObj = manifest.get();
			checkForInterruption(true);
			if (manifestObj != null)
				_getFolio().updateWith(_key, manifestObj);
			else {
				ManifestRetrievalFailedException e = new ManifestRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);
				trackFailure(e);
				throw e;
			}
			// Check if we have a metadata xml yet
			checkForInterruption(true);
			FolioDescriptor metadataObj = metadata.get();
			checkForInterruption(true);
			if (metadataObj == null) {
				MetadataRetrievalFailedException e = new MetadataRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);
				trackFailure(e);
				throw e;
			}
			_getFolio().updateWith(_key, metadataObj);
		} catch (ExecutionException e) {
			// Only the three listed causes are rethrown; any other failure inside a future is
			// logged, and execution continues after the catch.
			Throwable cause = e.getCause();
			if (cause instanceof IllegalArgumentException) {
				trackFailure(cause);
				throw (IllegalArgumentException) cause;
			}
			else if (cause instanceof ManifestRetrievalFailedException) {
				trackFailure(cause);
				throw (ManifestRetrievalFailedException) cause;
			}
			else if (cause instanceof MetadataRetrievalFailedException) {
				trackFailure(cause);
				throw (MetadataRetrievalFailedException) cause;
			}
			DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Caught unexpected pre-download exception");
		}
		// After a final interruption check, the updated folio is saved on the executor so the work
		// thread does not wait for the database.
		checkForInterruption(true);

		// persist the updated folio asynchronously
		_executor.execute(new Runnable() {
			@Override
			public void run() {					
				try {
					_getFolio().persist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");						
				}
			}
		});

		preDownloadExtra();		
	}

	/**
	 * The last step of preDownload; an override must still end by setting _preDownloadComplete, or
	 * doWork keeps waiting and repeating the pre-download phase instead of processing sections.
	 */
	protected void preDownloadExtra() {
		updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
		_preDownloadComplete = true;
	}

	@SuppressWarnings("serial")
	private FutureTask<FolioDescriptor> getManifestFuture() throws ManifestRetrievalFailedException {
		return new FutureTask<FolioDescriptor>(new Callable<FolioDescriptor>() {
			@Override
			public FolioDescriptor call() throws Exception {
				return _distributionService.retrieveManifest(_folio);
			}				
		});
	}

	@SuppressWarnings("serial")
	private FutureTask<FolioDescriptor> getMetadataFuture() throws MetadataRetrievalFailedException {
		return new FutureTask<FolioDescriptor>(new Callable<FolioDescriptor>() {
			@Override
			public FolioDescriptor call() throws Exception {
				return _distributionService.retrieveMetadata(_folio);
			}				
		});
	}

    /**
     * Sends the completion nonce from the entitlement response. Only if the service accepts it is
     * the folio marked installed and viewable; otherwise the run fails with
     * DOWNLOAD_COMPLETE_NOT_ACCEPTED.
     */
    protected void postDownload() throws FolioDownloadException {
		updateProgressState(FolioDownloadProgress.State.NONCE);
		if (_distributionService.sendDownloadComplete(_getFolio(), _er.downloadCompleteNonce)) {
			updateProgressState(FolioDownloadProgress.State.COMPLETED);
			trackComplete();

			_getFolio().setInstalled(_key, true);
			_getFolio().setViewable(_key, true);
		}
		else {
			throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED, "Failed to send download complete");
		}
	}

	/**
	 * First re-attaches to sections already active, such as ones restored after a restart: a
	 * section with no operation gets a new download, an inactive one is watched and resumed, and
	 * an active one is only watched. Then, while the single slot is free, it polls the pending
	 * queue, and a polled section the filter rejects is dropped before the next poll. Returning on
	 * an empty queue skips the persist at the end.
	 */
	private void processQueue() throws InterruptedException {
		checkForInterruption(true);
		synchronized (this) {
			if (!_getActiveSections().isEmpty()) {
				for (Section section : _getActiveSections()) {
					Operation<?> sectionOperation = section.getCurrentStateChangingOperation();
					if (sectionOperation == null) {
						downloadSection(section);
					} else if (!sectionOperation.isActive()) {
						watchOperation(section);
						sectionOperation.resume();
					} else {
						watchOperation(section);
					}
				} // end for active sections
			}

			// Fill the active sections from the pending queue while there is room
			while (_getActiveSections().size() < 1) {
				Section section;
				synchronized(_getSectionQueue()) {
					section = _getSectionQueue().poll();
				} // end synchronized section queue
				if (section != null) {
					if (shouldDownloadSection(section)) {
						_getActiveSections().add(section);
						Operation<?> sectionOperation = section.getCurrentStateChangingOperation();
						if (sectionOperation != null) {
							// This section already has a resumable operation
							watchOperation(section);
							sectionOperation.resume();
						} else {
							// This section has no operations and must be enqueued
							this.downloadSection(section);
						} // end if/else current operation is null		
					} // end if section should be downloaded
				} else { // section == null
					return;
				} // end if/else next section exists
			} // end while there is room in active sections
		} // end synchronized

		// the queues have changed, persist
		try {
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem persisting the queue changes for foliodownload [%s]", this);
		}
	}

	/**
	 * Subscribes to a section download's progress and completion; _doneHandler removes both
	 * subscriptions.
	 */
	protected void watchOperation(Section section) {
		Operation<?> sectionOperation = section.getCurrentStateChangingOperation();

		if (sectionOperation instanceof BaseSectionDownload) {
			BaseSectionDownload sectionDownload = (BaseSectionDownload) sectionOperation;
			sectionDownload.getProgressSignal().add(_progressHandler);
			sectionDownload.getWorkDoneSignal().add(_doneHandler);
		}
	}

	/**
	 * notify wakes the single doWork thread waiting on _workLock.
	 */
	private void doMoreWork() {
		synchronized (_workLock) {
			_workLock.notify();
		}
	}

	/**
	 * Replaces total bytes and the downloaded, extracted and validated counts, and leaves
	 * requested bytes and state unchanged.
	 */
	private void updateDownloadProgress(DownloadProgress progress) {
		synchronized(_progressLock) {
			updateProgress(
				getProgress().cloneForUpdate(
					progress.getTotalBytes(),
					null,
					progress.getBytesDownloaded(),
					progress.getBytesExtracted(),
					progress.getBytesValidated(),
					null));
		}
	}

	protected void updateProgressState(FolioDownloadProgress.State state) {
		synchronized(_progressLock) {
			updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, state));
		}
	}

	protected void updateRequestedBytesProgress(long totalRequestedBytes) {
		synchronized(_progressLock) {
			updateProgress(getProgress().cloneForUpdate(null, totalRequestedBytes, null, null, null, null));
		}
	}

	/**
	 * An error recorded by a handler leads to a pause, which also persists the queues, and is
	 * reported as recoverable before being thrown out of doWork.
	 */
	private void checkForFailure() throws Throwable {
		if (getState() == OperationState.FAILED)
			throw new IllegalStateException("FolioDownload appears to have failed but the thread is still executing!");

		synchronized (_exceptionLock) {
			if (_executionException != null) {
				pause();
				trackRecoverableError(_executionException);

				throw _executionException;
			}
		}
	}

	/* - SIGNAL HANDLERS - */
	private Signal.Handler<NetworkInfo> _networkChangedHandler = new Signal.Handler<NetworkInfo>() {
		@Override
		public void onDispatch(NetworkInfo networkInfo) {
			// Unless downloading on metered networks is allowed in preferences, a switch to a
			// metered network records an IOException as the pending error and pauses;
			// checkForFailure later rethrows it on the work thread.
			if (!_preferencesService.getBoolean(R.string.library_preferences_key_download_on_metered, false)) {
                if (_networkUtils.isNetworkMetered()) { // We're now on a metered network
                    _executionException = new IOException("Mimicking legacy switch from mobile to wifi network"); // Makes the download experience an error
                    pause();
                }
			}
		}		
	};

	/**
	 * Rebuilds folio progress from the bytes of active section downloads plus the full sizes of
	 * installed sections, linking each active section to this folio first. Example: one active
	 * section with 300 bytes done and installed sections of 1000 and 500 bytes give 1800. Each
	 * active download's progress is stored in _operationProgress, so its later reports add only
	 * new bytes.
	 */
	private void resetProgress() {
		FolioDownloadProgress progress = new FolioDownloadProgress(_getFolio().getDownloadSize());
		long bytesDownloaded = 0;

		for (Section section : _getActiveSections()) {
			section.associateFolio(_getFolio());
			Operation<?> nextOperation = section.getCurrentStateChangingOperation();
			if (nextOperation instanceof BaseSectionDownload) {
				BaseSectionDownload sectionDownload = (BaseSectionDownload) nextOperation;
				BaseSectionDownload.Progress sectionProgress = sectionDownload.getProgress();
				bytesDownloaded += sectionProgress.getBytesDownloaded();

				_operationProgress.put(sectionDownload, sectionProgress);
			}
		}
		for (Section section : _getFolio().getSections().values()) {
			if (section.isInstalled()) {
				bytesDownloaded += section.getDownloadSize();
			}
		}

		progress.setBytesDownloaded(bytesDownloaded);
        setProgress(progress);
	}

	/**
	 * Persists only after the operation has started, so adding sections or pausing before the
	 * start writes no row.
	 */
	protected void persistIfStarted() {
		if (_started.get()) {
			try {
				persist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist Operation update to the database");
			}
		}
	}

	/**
	 * Adds only the change since this operation's previous report, e.g. a report that moves from
	 * 200 to 350 downloaded raises a folio total of 1000 to 1150. The clone becomes the new
	 * baseline whether or not this operation is ACTIVE, so bytes reported while it is not active
	 * are never added later. The handler is synchronized so concurrent reports do not interleave
	 * between reading and storing the baseline.
	 */
	private Signal.Handler<Operation<BaseSectionDownload.Progress>> _progressHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>() {
		@Override
	    public synchronized void onDispatch(Operation<BaseSectionDownload.Progress> op) {
			BaseSectionDownload.Progress oldSectionProgress = _operationProgress.get(op);
			long oldBytesDownloaded = oldSectionProgress == null ? 0 : oldSectionProgress.getBytesDownloaded();
			long oldBytesExtracted = oldSectionProgress == null ? 0 : oldSectionProgress.getBytesExtracted();
			long oldBytesValidated = oldSectionProgress == null ? 0 : oldSectionProgress.getBytesValidated();

			long deltaBytesDownloaded = op.getProgress().getBytesDownloaded() - oldBytesDownloaded;
			long deltaBytesExtracted = op.getProgress().getBytesExtracted() - oldBytesExtracted;
			long deltaBytesValidated = op.getProgress().getBytesValidated() - oldBytesValidated;

			FolioDownloadProgress update = getProgress().cloneForUpdate(
				null,
				null,
				getProgress().getBytesDownloaded() + deltaBytesDownloaded,
				getProgress().getBytesExtracted() + deltaBytesExtracted,
				getProgress().getBytesValidated() + deltaBytesValidated,
				null);

			_operationProgress.put(op, op.getProgress().clone());
			
    		if (OperationState.ACTIVE.equals(getState())) {
    			updateDownloadProgress(update);
    		}
		}
	};		

	/**
	 * Records a section's error, unsubscribes from that section, and decides whether to free the
	 * active slot. With no pending error, or a terminal failure, the section is removed, and if an
	 * error is pending it goes back onto the pending queue. A non-terminal error leaves it active,
	 * so processQueue re-attaches it after resume. doMoreWork then wakes the loop, where
	 * checkForFailure rethrows any recorded error.
	 */
	private Signal.Handler<Operation<BaseSectionDownload.Progress>> _doneHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>() {
		@Override
		public void onDispatch(Operation<BaseSectionDownload.Progress> op) {
			synchronized(_exceptionLock) {
				if (op.getThrowable() != null) {
					_executionException = op.getThrowable();
				}
			}

			op.getWorkDoneSignal().remove(_doneHandler);
			op.getProgressSignal().remove(_progressHandler);			

			// Make sure that a section can be removed by a terminal error or if no errors occurred
			// (if a section fails with a normal error, it should be readded)
			if (op.isFailureTerminal() || _executionException == null) {
				_getActiveSections().remove(((BaseSectionDownload)op).getSection());
				_operationProgress.remove(op);
				if(_executionException != null) {
                    _getSectionQueue().add((Section)op.getOwner());
				}
			}

			onSectionDownloadDone(op);
			doMoreWork();
		}
	};

    /**
     * Joins the title, product id and issue id with a colon and a space, e.g. "Title: prod:
     * issue".
     */
    public String getFolioName() {
        return _getFolio().getMagazineTitle() + ": " + _getFolio().getProductId() + ": " + _getFolio().getIssueId();
    }

    // track methods
    abstract protected void trackStartResume();
    /**
     * Called by pause only when no error is pending.
     */
    abstract protected void trackPaused();
    abstract protected void trackPausedByAnotherDownload();
    abstract protected void trackCancel();
    abstract protected void trackComplete();
    /**
     * Called from preDownload when manifest or metadata retrieval fails, or when a future fails
     * with one of the three rethrown causes.
     */
    abstract protected void trackFailure(Throwable e);
    /**
     * Called by checkForFailure with the pending error just before it is rethrown.
     */
    abstract protected void trackRecoverableError(Throwable e);
}
