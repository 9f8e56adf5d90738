/*
 * Runs the archiving of one folio as a background operation that also stores itself as a database
 * row so it survives restarts. doWork saves the row, tells the download and media playback
 * managers, resets the folio and, in one settings-and-login case, drops the folio from the
 * library. triggerCompletion deletes the row unless the operation failed in a non-terminal way.
 * Saves and deletes share one lock, and a one-way flag stops a deleted row from being written
 * again. The folio is loaded lazily through _getFolio when only its id came from the database.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.exceptions.OperationException;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.persistence.Persistable;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * ORMLite maps this class to a table; among the fields shown, _folio is the only column, stored as
 * the folio's id.
 */
@DatabaseTable
public class FolioArchive extends Operation<Void> implements Persistable {
	
	                                // Static Data
	                                
	private static Dao<FolioArchive, String> _dao = null;
	
	                                // Dependencies
	
	@Inject BackgroundExecutor _executor;
	
	/**
	 * Static, so it is filled by the static injector; getDao() needs it set before its first call.
	 */
	@Inject static PersistenceManager _persistenceManager;
	
	@Inject FileUtils _fileUtils;
	
	@Inject AuthenticationProvider _authenticationProvider;
	
	@Inject LibraryModel _libraryModel;
	
	@Inject SettingsService _settingsService;
	
	@Inject DownloadManager _downloadManager;
	
	@Inject MediaPlaybackManager _mediaPlaybackManager;
	
	                                // Instance Data
	
	@DatabaseField (columnName = "folioId", foreign = true)
	private        Folio _folio;
	
	/**
	 * Starts false so that a row read back from the database, where ORMLite fills _folio with only
	 * its id, gets the full Folio fetched on the first _getFolio() call.
	 */
	private        AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
	
	private final Object        _persistenceLock = new Object();
	
	/**
	 * Once true it never returns to false: persist() becomes a no-op and unpersist() will not
	 * delete a second time.
	 */
	private final AtomicBoolean _unpersisted     = new AtomicBoolean(false);
	
    /**
     * Builds the DAO on first use and shares it among all instances.
     */
    public static Dao<FolioArchive, String> getDao() throws SQLException {
    	if (_dao == null) {
    		_dao = _persistenceManager.createDao(FolioArchive.class);
    	}
    	
    	return _dao;
    }
		
	protected FolioArchive() {
		super(true);
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();
		
		// A reconstructed archive found in PAUSED state is resumed at once rather than left
		// waiting.
		if (this.getState().equals(OperationState.PAUSED)) {
			resume();
		}
	}
	
	/**
	 * Marks the folio as loaded so _getFolio() will not query over it, and makes the folio the
	 * operation's owner.
	 */
	public void setFolio(Folio folio) {
		_folio = folio;
		_haveLoadedFolio.set(true);
		this.setOwner(folio);
	}
	
	// required by Persistable
	public void persist() throws SQLException {
		// Skips the write after unpersist(), so a deleted row is not re-created.
		if (!_unpersisted.get()) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioArchive w/id: %s and folio: %s", this.getId(), _getFolio());
			
			synchronized(_persistenceLock) {
				getDao().createOrUpdate(this);
			}
		}
	}
	
	// required by Persistable
	public void unpersist() throws SQLException {
		// only try removing from database if we haven't unpersisted before
		if (! _unpersisted.getAndSet(true)) {
		    // getAndSet lets only the first caller through; if delete throws, the flag is already
		    // true and no later call retries it.
		    synchronized(_persistenceLock) {
		        getDao().delete(this);
		    }
		}
    }

    protected Folio _getFolio() {
    	// Locking on the flag makes concurrent first callers wait until one has done the query.
    	synchronized(_haveLoadedFolio) {
    		if (!_haveLoadedFolio.getAndSet(true)) {
        		try {
        			// getAndSet(true) runs before the query, so a failed query is not retried and
        			// the id-only stub is returned from then on.
        			setFolio(Folio.getDao().queryForId(_folio.getLocalStorageId()));
	    		} catch (SQLException sqlE) {
	    			DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
	    		}
        	}
    	}
    	
    	return _folio;
    }
    
	@Override
	protected void doWork() throws Throwable
	{
		// The log line in persist() goes through _getFolio(), so unless the archive was already
		// unpersisted the full folio is loaded before the lines below read _folio directly.
		persist();
		_downloadManager.informOfArchive(_folio);
		_mediaPlaybackManager.informOfArchive(_folio);
		_folio.reset(_key);
		
		// Only when that settings check is true and nobody is signed in is the folio taken out of
		// the library, its row deleted and the library model saved.
		if ((_settingsService.isAdobeContentViewer())&&(!_authenticationProvider.isAuthenticated())) {
			
			List<Folio> folioList = new ArrayList<Folio>();
			folioList.add(_folio);
			_libraryModel.removeFolios(_key, folioList);
			
			_folio.unpersist();
			_libraryModel.persist();
		}
	}
	
	@Override
	protected void triggerCompletion(boolean forceRemove) throws OperationException
	{
		super.triggerCompletion(forceRemove);
		
		// Deletes the row when forced, when not FAILED, or when FAILED terminally; only a
		// non-forced, non-terminal failure keeps it. Example: FAILED with isFailureTerminal()
		// false and forceRemove false leaves the row in place.
		if ((forceRemove)||(this.getState() != OperationState.FAILED)||((this.getState() == OperationState.FAILED)&&(this.isFailureTerminal()))) {
			try {
				unpersist();
			} catch (SQLException sqlE) {
				// A failed delete is logged, not thrown, so completion still finishes.
				DpsLog.e(DpsLogCategory.DATABASE, sqlE, "Failed to remove [%s] from the Database", this);
			}
		}
	}
}
