/*
 * Exposes the viewer's library, settings and operations to SDK clients through a bound Android
 * service. Each onBind starts network monitoring and returns a new SdkBinder, and onUnbind stops
 * the monitoring. The binder keeps two maps of shims: _shimMap is keyed by artifact type name and
 * serves query and object serialization in BundleUtils, while _ipcIdMap is keyed by IPC id and
 * serves bind, unbind and action. Only the "global" id exists at first, and shims add more through
 * getIpcId. Each entry point answers an unknown key with a Bundle holding SUCCESS=false instead of
 * throwing.
 */
package com.adobe.dps.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.adobe.dps.sdk.shims.FolioArchiveShim;
import com.adobe.dps.sdk.shims.FolioDownloadShim;
import com.adobe.dps.sdk.shims.FolioShim;
import com.adobe.dps.sdk.shims.FolioUpdateShim;
import com.adobe.dps.sdk.shims.GlobalActionShim;
import com.adobe.dps.sdk.shims.LibraryUpdateShim;
import com.adobe.dps.sdk.shims.OperationShim;
import com.adobe.dps.sdk.shims.RegisterReceiptShim;
import com.adobe.dps.sdk.shims.SdkShim;
import com.adobe.dps.sdk.shims.SignInShim;
import com.adobe.dps.sdk.shims.SignOutShim;
import com.adobe.dps.sdk.shims.ThrowableShim;
import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;

import javax.inject.Inject;

/**
 * The service that SDK clients bind to. Each bind creates a new instance of the SdkBinder.
 */
public class ViewerSdkService extends Service {
	
	@Inject
	NetworkUtils _networkUtils;
	
	public ViewerSdkService() {
		super();
		// Injection happens in the constructor, so _networkUtils is set before onBind uses it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		_networkUtils.monitorNetworkState();

		DpsLog.i(DpsLogCategory.SDK, "Bound to new client.");
        return new SdkBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		_networkUtils.stopMonitoringNetworkState();
		
		DpsLog.i(DpsLogCategory.SDK, "Unbound from all clients.");
		// Returning false means Android will not call onRebind for later binds.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		DpsLog.i(DpsLogCategory.SDK, "Service destroyed.");
	}
	
	/**
	 * The binder that is used by the client to connect to the service to perform
	 * actions.
	 */
	public static class SdkBinder extends IAdobeViewer.Stub {

		@Inject
		LibraryModel _libraryModel;
		
		@Inject
		SettingsService _settingsService;
		
		@Inject
		BackgroundExecutor _executor;

		@Inject
		OperationFactory _operationFactory;

		private HashMap<String, SdkShim<?>> _ipcIdMap;
		private HashMap<String, SdkShim<?>> _shimMap;
		private Service _service;

		/**
		 * Constructor.
		 */
		public SdkBinder(Service service) {
			_ipcIdMap = new HashMap<String, SdkShim<?>>();
			_shimMap = new HashMap<String, SdkShim<?>>();
			_service = service;
			// Injection must come before the shims are built, because GlobalActionShim, FolioShim
			// and LibraryUpdateShim take the injected fields as constructor arguments and would
			// otherwise receive null.
			MainApplication.getApplication().getApplicationGraph().inject(this);

			// Add the shim to the map for porting functions.
			_shimMap.put(GlobalActionShim.getName(), new GlobalActionShim(this, _libraryModel, _settingsService));
			_shimMap.put(FolioShim.getName(), new FolioShim(this, _operationFactory, _executor));
			_shimMap.put(OperationShim.getName(), new OperationShim<>(this));
			_shimMap.put(FolioDownloadShim.getName(), new FolioDownloadShim(this));
			_shimMap.put(FolioUpdateShim.getName(), new FolioUpdateShim(this));
			_shimMap.put(FolioArchiveShim.getName(), new FolioArchiveShim(this));
			_shimMap.put(RegisterReceiptShim.getName(), new RegisterReceiptShim(this));
			_shimMap.put(LibraryUpdateShim.getName(), new LibraryUpdateShim(this, _libraryModel));
			_shimMap.put(SignInShim.getName(), new SignInShim(this));
			_shimMap.put(SignOutShim.getName(), new SignOutShim(this));
			// ThrowableShim is the only shim constructed without a reference to this binder.
			_shimMap.put(ThrowableShim.getName(), new ThrowableShim());

			// Just the ones that listen for binding.
			_ipcIdMap.put("global", _shimMap.get(GlobalActionShim.getName()));
		}

		/* (non-Javadoc)
		 * @see com.adobe.dps.sdk.IAdobeViewer#initialize(android.os.Bundle)
		 */
		@Override
		public Bundle initialize(Bundle bundle) throws RemoteException {
			if (bundle != null && bundle.containsKey("VERSION")) {
				DpsLog.i(DpsLogCategory.SDK, "Connected to SDK Client Version: " + bundle.getInt("VERSION"));
			}

			Bundle returnBundle = new Bundle();
			// The reply reports protocol version 3 whatever version the client sent, and a null
			// bundle still gets the same reply.
			returnBundle.putInt("VERSION", 3);

			return returnBundle;
		}

		/* (non-Javadoc)
		 * @see com.adobe.dps.sdk.IAdobeViewer#query(java.lang.String, android.os.Bundle)
		 */
		@Override
		public Bundle query(String classType, Bundle bundle) throws RemoteException {
			// query reads _shimMap without locking because that map is only written in the
			// constructor.
			SdkShim<?> shim = _shimMap.get(classType);
			Bundle returnBundle;
			if (shim != null) {
				returnBundle = shim.query(bundle);
			} else {
				returnBundle = new Bundle();
				returnBundle.putBoolean("SUCCESS", false);
			}

			return returnBundle;
		}

		/*
		 * (non-Javadoc)
		 * @see com.adobe.dps.sdk.IAdobeViewer#bind(java.lang.String, com.adobe.dps.sdk.IBindingListener)
		 */
		@Override
		public Bundle bind(String ipcId, IBindingListener listener) throws RemoteException {
			SdkShim<?> shim = null;
			// _ipcIdMap is read under this binder's monitor because getIpcId can add entries
			// concurrently. The shim call itself runs outside the lock, so a slow shim does not
			// block registrations.
			synchronized (this) {
				shim = _ipcIdMap.get(ipcId);
			}
			Bundle returnBundle;
			if (shim != null) {
				returnBundle = shim.bind(ipcId, listener);
			} else {
				returnBundle = new Bundle();
				returnBundle.putBoolean("SUCCESS", false);
			}
			
			return returnBundle;
		}
		
		/* (non-Javadoc)
		 * @see com.adobe.dps.sdk.IAdobeViewer#unbind(java.lang.String, com.adobe.dps.sdk.IBindingListener)
		 */
		@Override
		public Bundle unbind(String ipcId, IBindingListener listener) throws RemoteException {
			SdkShim<?> shim = null;
			synchronized (this) {
				shim = _ipcIdMap.get(ipcId);
			}
			Bundle returnBundle;
			if (shim != null) {
				returnBundle = shim.unbind(ipcId, listener);
			} else {
				returnBundle = new Bundle();
				returnBundle.putBoolean("SUCCESS", false);
			}
			
			return returnBundle;
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.adobe.dps.sdk.IAdobeViewer#action(java.lang.String, java.lang.String, android.os.Bundle)
		 */
		@Override
		public Bundle action(String ipcId, String action, Bundle bundle) throws RemoteException {
			SdkShim<?> shim = null;
			synchronized (this) {
				shim = _ipcIdMap.get(ipcId);
			}
			Bundle returnBundle;
			if (shim != null) {
				returnBundle = shim.action(ipcId, action, bundle);
			} else {
				returnBundle = new Bundle();
				returnBundle.putBoolean("SUCCESS", false);
			}
			
			return returnBundle;
		}
		
		/**
		 * Registers the shim under a new random IPC id and returns that id.
		 */
		public synchronized String getIpcId(SdkShim<?> shim) {
			// A random UUID makes each registration a new key, so registering the same shim twice
			// yields two ids that both route to it. Nothing in this class removes entries.
			String newId = UUID.randomUUID().toString();
			_ipcIdMap.put(newId, shim);
			return newId;
		}

		/**
		 * Gets the shim registered for the given artifact type.
		 * @param artifactType the artifact type to look up.
		 */
		public SdkShim<?> getShim(String artifactType) {
			// Returns null for an unknown type, and BundleUtils relies on that null to fall back
			// to OperationShim.
			return _shimMap.get(artifactType);
		}

		/**
		 * Given a database DAO and a bundle, creates a query builder.
		 */
		public <T,ID> QueryBuilder<T, ID> createQueryBuilder(Dao<T, ID> dao, Bundle bundle) throws SQLException {
			// Delegates unchanged, so shims can build ORMLite queries from client bundles carrying
			// LIMIT, OFFSET, ORDER_BY and WHERE keys.
			return BundleUtils.createQueryBuilder(dao, bundle);
		}
		
		/**
		 * Gets the service object.
		 */
		public Service getService() {
			return _service;
		}
	}
}
