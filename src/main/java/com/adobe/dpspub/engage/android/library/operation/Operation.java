/*
 * Runs a unit of background work through a state machine whose state and flags are persisted by
 * ORMLite. Lifecycle: inject, then postConstruct() creates the four signals and registers with the
 * manager, setOwner() registers with the owner, and start() hands run() to an executor. run()
 * moves INITIALIZED to ACTIVE, calls doWork(), and maps the result or exception to COMPLETED,
 * SUSPENDED, CANCELLED or FAILED. triggerCompletion() then counts down the latch, dispatches the
 * work-done signal, and removes the operation from its owner and manager. pause(), resume(),
 * cancel() and suspend() change the state from other threads. doWork() honours them by calling
 * checkForInterruption(), which blocks on this object's monitor while the state is PAUSED.
 * _stateLock guards the state.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.operation.exceptions.OperationException;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Section;
import com.adobe.dpspub.engage.android.persistence.PostConstruct;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ModificationKey;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Generalized class representing a generic operation.
 */
public class Operation<T> implements PostConstruct, Runnable {
	
	/**
	 * Thrown by start() when _started is already set.
	 */
	public static class DoubleStartException extends Exception {
		private static final long serialVersionUID = 8758051277016709586L;
		public DoubleStartException(String message) {
			super(message);
		}
	}
	
	/**
	 * Thrown by checkForInterruption(true) instead of waiting. As a CancellationException, one
	 * that escapes doWork() is caught by run()'s CancellationException branch.
	 */
	public static class PausedException extends CancellationException {
  	private static final long serialVersionUID = 1L;
	}
 
	/**
	 * run() catches this before CancellationException and moves the operation to SUSPENDED.
	 */
	public static class SuspensionException extends CancellationException {
  	private static final long serialVersionUID = 1L;
	}
 
	@Inject
	OperationManager _operationManager;
	
	@Inject
	SignalFactory _signalFactory;
	
	@Inject
	BackgroundExecutor _executor;
	
	protected OperationOwner _owner;
	
	/**
	 * All four signals are null until postConstruct(), so their getters return null before then.
	 * updateProgress() and setState() check for null.
	 */
	private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;
	private SignalFactory.SignalImpl<Operation<T>> _removedSignal;
	private SignalFactory.SignalImpl<Operation<T>> _progressSignal;
	private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;
	
	/**
	 * Counted down at most once per start by triggerCompletion(). resume() replaces it before
	 * restarting.
	 */
	private CountDownLatch _latch = new CountDownLatch(1);
	
	/**
	 * Set by start() and run(), and cleared by triggerCompletion(). It blocks a second start and a
	 * second completion, and it tells resume() whether a restart is needed.
	 */
	protected AtomicBoolean _started = new AtomicBoolean(false);
	
	private boolean _hasPostConstructed = false;
	
	@DatabaseField(id = true, columnName="id")
	private String _id = null;
	
	private Object _stateLock = new Object();
	
	/**
	 * Persisted state; a row loaded as ACTIVE is turned into PAUSED by postConstruct().
	 */
	@DatabaseField(columnName="state")
	private OperationState _state = OperationState.INITIALIZED;
	
	private Throwable _throwable = null;
	
	protected T _progress = null;
	
	@DatabaseField(columnName="isCancelable")
	protected boolean _isCancelable = false;
	@DatabaseField(columnName="isPausable")
	protected boolean _isPausable = false;
	@DatabaseField(columnName="isDeterminate")
	protected boolean _isDeterminate = false;
	/**
	 * When true, a failure calls cleanUp() and removes the operation from its owner and manager.
	 * When false, a failed operation stays registered and resume() can restart it.
	 */
	@DatabaseField(columnName="isFailureTerminal")
	protected boolean _isFailureTerminal = true;
	@DatabaseField(columnName="isStateChanging")
	private boolean _isStateChanging;
	
	protected ModificationKey _key = null;
	
	protected final Object _idLock = new Object();
	protected final Object _throwableLock = new Object();
	protected final Object _progressLock = new Object();
	protected final Object _isFailureTerminalLock = new Object();
	
	/**
	 * Fetches a unique instance of an Operation given the owner and operation id.
	 * 
	 * Useful for operation recovery situations.
	 * 
	 * Note: the lookup depends on the owner's type, so an owner is required.
	 * 
	 * @throws SQLException 
	 */
	public static Operation<?> getOperationById(OperationOwner owner, String id) throws SQLException {
    // Queries the DAOs in a fixed order and returns the first match. For a Folio the order is
    // FolioDownload, FolioUpdate, then FolioArchive. For a Section it is SectionDownload, then
    // SectionUpdate. An owner of any other type returns null without a log line.
    if (owner instanceof Folio) {
    	Operation<?> result = FolioDownload.getDao().queryForId(id);
    	if (result != null) {
    		return result;
    	}
    	
    	result = FolioUpdate.getDao().queryForId(id);
    	if (result != null) {
    		return result;
    	}
    	
    	result = FolioArchive.getDao().queryForId(id);
    	if (result != null) {
    		return result;
    	}
    	
    	DpsLog.w(DpsLogCategory.DATABASE, "Unable to load Operation associated with Folio [%s]", id);
    } else if (owner instanceof Section) {
    	Operation<?> result = SectionDownload.getDao().queryForId(id);
    	if (result != null) {
    		return result;
    	}
    	
    	result = SectionUpdate.getDao().queryForId(id);
    	if (result != null) {
    		return result;
    	}
    	
    	DpsLog.w(DpsLogCategory.DATABASE, "Unable to load Operation associated with Section [%s]", id);
    }
    
    return null;
  }
	
	public Operation() {
		//Default constructor
	}
	
	protected Operation(boolean isStateChanging) {
		_isStateChanging = isStateChanging;
	}
	
	@Override
	public void postConstruct() {
		// Set first so that shouldPostConstruct() turns false for any later call.
		_hasPostConstructed = true;
		
		// An operation that comes in as ACTIVE is put into the PAUSED state
		// instead of continuing on its own.
		if (this.isActive()) {
			_state = OperationState.PAUSED;
		}
		
		// Needs _signalFactory and _operationManager to be injected before this runs.
		_workDoneSignal = _signalFactory.createSignal();
		_removedSignal = _signalFactory.createSignal();
		_progressSignal = _signalFactory.createSignal();
		_stateChangeSignal = _signalFactory.createSignal();
		
		// Registration comes last, so the manager only sees the operation once its signals exist.
		_operationManager.registerOperation(this);
	}
	
	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}
	
	public void setOwner(OperationOwner owner) {
		// Null owners are ignored
		if (owner != null) {
			_owner = owner;
			_owner.registerOperation(this);
		}
	}
	
	public void start(Executor executor) throws DoubleStartException {
		// getAndSet makes the check and the set one atomic step, so of two concurrent start()
		// calls only one reaches the executor.
		if (_started.getAndSet(true)) {
			throw new DoubleStartException("An Operation can't be started more than once");
		}
		executor.execute(this);
	}

	@Override
	public void run() {
		Thread currentThread = Thread.currentThread();
		String threadName = currentThread.getName();
		// The worker thread is renamed to the class name and hash for logging, and the old name is
		// restored at the end of run().
		currentThread.setName(getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()));
		// Also set here so a run() called directly, without start(), is still seen as started by
		// triggerCompletion().
		_started.set(true);
		try {
			// A state other than INITIALIZED goes to checkForInterruption(): PAUSED blocks until
			// resumed, while CANCELLED or SUSPENDED throws. ACTIVE, as set by resume(), passes
			// straight through to doWork().
			if (!compareAndSetState(OperationState.INITIALIZED, OperationState.ACTIVE)) {
				checkForInterruption();
			}
			doWork();
			
			// If the state changed during doWork(), for example to PAUSED, the operation waits for
			// resume, which sets ACTIVE, and then the second compare-and-set completes it.
			if (!compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED)) {
				checkForInterruption();
				compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED);
			}
		} catch (SuspensionException e) {
			setState(OperationState.SUSPENDED);
		} catch (CancellationException e) {
			setState(OperationState.CANCELLED);
		} catch (Throwable e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e);
			synchronized(_throwableLock) {
				_throwable = e;
			}
			setState(OperationState.FAILED);
			
			if (this.isFailureTerminal()) {
				cleanUp();
			}
		}
		try {
			// Runs on every path. forceRemove is false, so an operation that failed non-terminally
			// stays registered.
			triggerCompletion(false);
		} catch (OperationException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e);
		}
		currentThread.setName(threadName);
	}
	
	protected void triggerCompletion(boolean forceRemove) throws OperationException {
		// getAndSet(false) limits the latch and work-done dispatch to one pass per start. An
		// operation never started, or already completed, skips straight to the removal check.
		if (_started.getAndSet(false)) {
			if (_latch.getCount() == 0) {
				throw new OperationException(ViewerExceptionCode.DOUBLE_COMPLETION,
						"triggerCompletion has already been called!");
			}
			_latch.countDown();
			_workDoneSignal.dispatch(this);
		}
		
		// Equivalent to: remove unless the state is FAILED and failure is not terminal, or removal
		// is forced.
		if (forceRemove ||
				(this.getState() != OperationState.FAILED ||
				(this.getState() == OperationState.FAILED && this.isFailureTerminal()))) {
			// _owner is dereferenced without a check, so an owner must have been set before
			// completion.
			_owner.operationComplete(this);
			_operationManager.operationComplete(this);
			
			_removedSignal.dispatch(this);
		}
	}
	
	/**
	 * All modification operations override this with the work to be done
	 * 
	 * Any throwable other than a CancellationException will result in the Operation failing
	 * 
	 * @throws Throwable, results in OperationState.FAILED
	 */
	protected void doWork() throws Throwable {
		// Override Me
	}
	
	/**
	 * Synchronized on this object so waitForResume() can call wait(). resume(), cancel() and
	 * suspend() call notifyAll() under the same monitor. With untillResumed true, a paused
	 * operation throws PausedException instead of blocking.
	 */
	protected synchronized void checkForInterruption(boolean untillResumed) throws InterruptedException {
		if (wasInterrupted()) {
			// The operation was interrupted but is not paused, so its state is CANCELLED or
			// SUSPENDED.
			if(!isPaused()) {
				if(isCancelled()) {
					cleanUp();
					throw new CancellationException();
				}
				
				//We will come back to this Operation in the future
				throw new SuspensionException();
			}
			
			try {
				if (untillResumed) {
					throw new PausedException();
				} else {
					waitForResume();
				}
			} catch(InterruptedException e) {
				// May get interrupted while waiting and should bail if so
				if(isCancelled()) {
					cleanUp();
					throw new CancellationException();
				} else if (isSuspended()) {
					throw new SuspensionException();
				} else {
					throw e;
				}
			}
		}
	}
	
	protected void checkForInterruption() throws InterruptedException {
		checkForInterruption(false);
	}
	
	protected boolean wasInterrupted() {
		synchronized (_stateLock) {
			return _state == OperationState.PAUSED || _state == OperationState.CANCELLED || _state == OperationState.SUSPENDED;
		}
	}
	
	/**
	 * The loop re-checks the state after each wakeup, and wait() releases this monitor so resume()
	 * can get it.
	 */
	protected void waitForResume() throws InterruptedException {
		while (this.getState() == OperationState.PAUSED) {
			this.wait();
			synchronized(_stateLock) {
				if (_state == OperationState.CANCELLED || _state == OperationState.SUSPENDED) {
					throw new InterruptedException("Operation was halted via cancel or suspend");
				}
			}
		}
	}
	
	/**
	 * The listeners run while the progress lock is held.
	 */
	protected void updateProgress(T progress) {
		synchronized(_progressLock) {
			setProgress(progress);
			
			if (_progressSignal != null) {
				_progressSignal.dispatch(this);
			}
		}
	}
	
	protected void setProgress(T progress) {
    synchronized(_progressLock) {
    	_progress = progress;
    }
  }
	
	protected void cleanUp() {
		//this can be overridden for any clean up processing required for any transitory files and database entries created
	}
	
	/**
	 * setState() reenters _stateLock, so the comparison and the update happen as one atomic step.
	 * Listeners of the state-change signal run while holding the lock.
	 */
	public boolean compareAndSetState(OperationState previousState, OperationState wantedState) {
		boolean hasChanged = false;
		synchronized(_stateLock) {
			if(_state.equals(previousState)) {
				hasChanged = true;
				setState(wantedState);
			}
		}
		return hasChanged;
	}
	
	/**
	 * Returns true if the operation is already paused. It does not notify anyone, so running work
	 * only notices the pause at its next checkForInterruption().
	 */
	public boolean pause() {
		boolean hasChanged = false;
		synchronized(_stateLock) {
			if(_state.equals(OperationState.PAUSED)) {
				// Already paused
				hasChanged = true;
			} else if(_isPausable && (_state.equals(OperationState.ACTIVE) || _state.equals(OperationState.INITIALIZED))) {
				setState(OperationState.PAUSED);
				hasChanged = true;
			}
		}
		return hasChanged;
	}
	
	/**
	 * Two paths. A paused operation that is waiting is set to ACTIVE and woken. An operation that
	 * is not started is restarted on the injected executor. Locks are taken in the order this,
	 * then _stateLock, the same order as checkForInterruption().
	 */
	public boolean resume() {
		boolean isResuming = false;
		synchronized(this) {
			synchronized(_stateLock) {
				if(_state.equals(OperationState.PAUSED)) {
					setState(OperationState.ACTIVE);
					this.notifyAll();
					isResuming = true;
				}
			}
		}
		// Example: after a non-terminal failure, _started is false and the state is FAILED. This
		// block sets ACTIVE, clears the throwable, makes a new latch and starts again. run()'s
		// first compare-and-set then fails on ACTIVE, no interruption is found, and doWork() runs
		// again.
		if (!_started.get()) {
			try {
				setState(OperationState.ACTIVE);
				_throwable = null;
				_latch = new CountDownLatch(1);
				start(_executor);
				isResuming = true;
			} catch (DoubleStartException e) {
				DpsLog.w(DpsLogCategory.OPERATIONS, e, "Tried to start this operation [%s], but it was already started.", this);
			}
		}
		return isResuming;
	}
	
	/**
	 * Returns true whenever the operation is cancelable, even if it had already completed, because
	 * the state becomes CANCELLED regardless.
	 */
	public boolean cancel() {
		boolean isCancelling = true;
		if (_isCancelable) {
			boolean wasFailed = false;
			boolean isAlreadyCancelling = false;
			synchronized(_stateLock) {
				wasFailed = _state == OperationState.FAILED;
				isAlreadyCancelling = _state == OperationState.CANCELLED;
				setState(OperationState.CANCELLED);
			}
			
			// since the started boolean will always be false if the operation has completed,
			// but the state will be left as failed, we need to be able to handle trying to cancel a failed operation
			// by manually performing the clean up
			if ((_started.get() && !wasFailed) || isAlreadyCancelling) {
				synchronized(this) {
					this.notifyAll();
				}
			} else {
				cleanUp();
				try {
					triggerCompletion(true);
				} catch (OperationException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e);
				}
			}
		} else {
			isCancelling = false;
		}
		return isCancelling;
	}
	
	/**
	 * Always returns true. Forced completion runs on the executor, so the calling thread does not
	 * run the removal itself.
	 */
	public boolean suspend() {
		setState(OperationState.SUSPENDED);
		synchronized(this) {
			this.notifyAll();
		}

		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					triggerCompletion(true);
				} catch (OperationException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e);
				}
			}
		});

		return true;
	}
	
	public String getId() {
		synchronized(_idLock) {
			return _id;
		}
	}
	
	public void setId(String id) {
		synchronized(_idLock) {
			_id = id;
		}
	}
	
	public OperationOwner getOwner() {
		return _owner;
	}
	
	public OperationState getState() {
		synchronized(_stateLock) {
			return _state;
		}
	}
	
	/**
	 * Returns the previous state. No signal is dispatched when the state is unchanged.
	 */
	protected OperationState setState(OperationState state) {
		synchronized(_stateLock) {
			OperationState previousState = null;
			
			previousState = _state;
			if (!_state.equals(state)) {
				_state = state;
				
				if (_stateChangeSignal != null) {
					_stateChangeSignal.dispatch(this);
				}
			}
			
			return previousState;
		}
	}
	
	public boolean isActive() {
		return this.getState() == OperationState.ACTIVE;
	}
	
	public boolean isCancelled() {
		return this.getState() == OperationState.CANCELLED;
	}
	
	public boolean isPaused() {
		return this.getState() == OperationState.PAUSED;
	}
	
	public boolean isSuspended() {
		return this.getState() == OperationState.SUSPENDED;
	}
	
	/**
	 * Depends on the declaration order of OperationState: COMPLETED and every constant declared
	 * after it count as done.
	 */
	public boolean isDone() {
		return (this.getState().compareTo(OperationState.COMPLETED) >= 0);
	}
	
	public boolean isCancelable() {
		return _isCancelable;
	}
	
	public boolean isPausable() {
		return _isPausable;
	}
	
	public boolean isDeterminate() {
		return _isDeterminate;
	}
	
	public boolean isFailureTerminal() {
		synchronized(_isFailureTerminalLock) {
			return _isFailureTerminal;
		}
	}
	
	public T getProgress() {
		synchronized(_progressLock) {
			return _progress;
		}
	}

	public Throwable getThrowable() {
		synchronized(_throwableLock) {
			return _throwable;
		}
	}
	
	public boolean isStateChanging() {
		return _isStateChanging;
	}
	
	public Signal<Operation<T>> getWorkDoneSignal() {
		return _workDoneSignal;
	}
	
	public Signal<Operation<T>> getStateChangeSignal() {
		return _stateChangeSignal;
	}
	
	public Signal<Operation<T>> getRemovedSignal() {
		return _removedSignal;
	}
	
	public Signal<Operation<T>> getProgressSignal() {
		return _progressSignal;
	}
	
	/**
	 * Stored for subclasses; this class does not read the key.
	 */
	public void provideKey(ModificationKey key) {
		_key = key;
	}

}
