package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.signal.collection.SignalingHashMap;
import com.adobe.dpspub.engage.android.signal.collection.SignalingMap;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tracks running operations by id and hands out ids to operations that have none.
 */
@Singleton
public class OperationManager {

	private ReentrantReadWriteLock _lock;
	private Lock _readLock;
	private Lock _writeLock;
	private SignalingHashMap<String, Operation<?>> _currentOperations;
	private FutureTask<String> _uuidRequest;
	private Callable<String> _uuidCallable;
	BackgroundExecutor _executor;

	@Inject
	public OperationManager(BackgroundExecutor executor) {
		super();
		_lock = new ReentrantReadWriteLock();
		_readLock = _lock.readLock();
		_writeLock = _lock.writeLock();
		_currentOperations = new SignalingHashMap<String, Operation<?>>();

		// Set up the UUID generator and start a UUID generation
		_uuidRequest = null;
		// Each id is "Native-" plus a random UUID, which is 7 + 36 = 43 characters.
		_uuidCallable = new Callable<String>() {
			@Override
			public String call() throws Exception {
				return "Native-" + UUID.randomUUID();
			}
		};
		_executor = executor;
		// The first id starts generating at construction, so the first registration usually does
		// not wait.
		_uuidRequest = new FutureTask<String>(_uuidCallable);
		_executor.execute(_uuidRequest);
	}

	/**
	 * Returns the current operations.
	 * 
	 * @return SignalingMap of operations, keyed by operation id
	 */
	public SignalingMap<String, Operation<?>> getCurrentOperations() {
		_readLock.lock();
		try {
			// The lock covers only this field read. Callers get the live map itself, not a copy,
			// and use it without this lock.
			return _currentOperations;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Registers an operation, assigning it a generated id if it has none.
	 * 
	 * @param operation
	 *            operation to register
	 */
	void registerOperation(Operation<?> operation) {
		_writeLock.lock();
		try {
			// Ensure that the operation has, or is assigned, a key
			if (operation.getId() == null) {
				// Generate an id, since one has not been assigned by client code
				String generatedId;
				// If generation fails, the error is logged and the id stays null. The put below
				// still runs.
				try {
					generatedId = generateOperationId();
					operation.setId(generatedId);
				} catch (InterruptedException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e,
							"Unexpected InterruptionException when generating Operation ID");
				} catch (ExecutionException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e,
							"Unexpected ExecutionException when generating Operation ID");
				}
			}

			// Store the operation
			_currentOperations.put(operation.getId(), operation);
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * Executed when an operation has performed all of its work; removes it
	 * from the current operations.
	 * 
	 * @param operation
	 *            The operation that completed.
	 */
	void operationComplete(Operation<?> operation) {
		_writeLock.lock();
		try {
			// Removes by the operation's current id; an id changed after registration leaves the
			// old entry in place.
			_currentOperations.remove(operation.getId());
		} finally {
			_writeLock.unlock();
		}
	}

	// Takes the pre-generated id and starts generating the next one
	private String generateOperationId() throws InterruptedException,
			ExecutionException {
		// Called only under the write lock, so only one thread at a time swaps _uuidRequest.
		try {
			return _uuidRequest.get();
		} finally {
			// The finally block starts the next request even when get() throws, so one failed
			// generation does not block later ids.
			_uuidRequest = new FutureTask<String>(_uuidCallable);
			_executor.execute(_uuidRequest);
		}
	}
}
