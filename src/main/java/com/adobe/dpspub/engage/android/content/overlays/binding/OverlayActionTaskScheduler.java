package com.adobe.dpspub.engage.android.content.overlays.binding;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues {@link Runnable runnables} to be run by a {@link Executor} as the capacity to run becomes available.
 */
class OverlayActionTaskScheduler {
    /**
     * Unbounded, so offer() in schedule() fails only once Integer.MAX_VALUE entries are waiting.
     */
    private final BlockingQueue<QueuedRunnable> _queue = new LinkedBlockingQueue<QueuedRunnable>();
    /**
     * Keyed by the caller's Runnable, not its wrapper. Scheduling the same instance again while it
     * runs takes no extra slot and replaces its map entry.
     */
    private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();
    private final Executor _executor;
    private final int _maxSimultaneousTasks;
    private boolean _isPaused = false;
    private Map<Runnable, Wrapper> _runnableToWrapper = new LinkedHashMap<Runnable, Wrapper>();

    /**
     * @param executor The Executor which actually runs the scheduled {@link Runnable runnables}.
     * @param maxSimultaneousTasks The maximum number of concurrent tasks that will ever be scheduled.
     * @throws IllegalArgumentException exception if maxSimultaneousTasks is less than 1
     */
    public OverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        _executor = executor;
        _maxSimultaneousTasks = maxSimultaneousTasks;
    }

    /**
     * Schedules the {@link Runnable} to run, or, if there is no capacity, schedules
     * it to run as soon as a scheduled task completes. Scheduled tasks are executed by the
     * underlying {@link Executor} specified in the constructor.
     * 
     * @param runnable the Runnable to be scheduled
     */
    public synchronized void schedule(Runnable runnable, String id, OnEventOverlayBinding.Type event) {
        // A full slot count and a pause both send the task to the queue. runNextTask() starts it
        // later, when a running task finishes.
        if (hasCapacityToRun() && !_isPaused) {
            final Wrapper wrapper = wrap(runnable, id, event);
            
            // Record the task before handing it to the executor. An executor that runs it inline
            // would fire onTaskComplete() first, leaving stale entries that hold a slot.
            _runnableToWrapper.put(runnable, wrapper);
            
            _runningTasks.add(runnable);
            _executor.execute(wrapper.task);
        }else{
            if(!_queue.offer(new QueuedRunnable(runnable,id,event))){
                DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Failed to schedule runnable for '%s'",id);
            }
        }
    }
    


	/**
	 * Cancels all queued and running tasks associated with the specified id.
	 * 
	 * @param id The id associated with the tasks to cancel.
	 */
	public synchronized void cancelTasksById(String id) {
		//cancel any tasks in the queue
		Iterator<QueuedRunnable> iter = _queue.iterator();
		// Queued entries go first, so slots freed by the cancellations below are not refilled with
		// tasks of this id.
		while(iter.hasNext()){
			QueuedRunnable r = iter.next();
			if(r.id.equals(id)){
				iter.remove();
			}
		}
		
		//cancel any running tasks
		Iterator<Runnable> iterRunnable = new ArrayList<Runnable>(_runningTasks).iterator();
		while(iterRunnable.hasNext()){
			Runnable runnable = iterRunnable.next();
			final Wrapper wrapper = _runnableToWrapper.get(runnable);
			if(wrapper != null){
				if(wrapper.id.equals(id)){
					// Drop the bookkeeping before cancelling. cancel(true)
					// completes the future, and its listener re-enters onTaskComplete() on this
					// thread (the lock is reentrant), so its removals find nothing left.
					_runnableToWrapper.remove(runnable);
					_runningTasks.remove(runnable);
					wrapper.cancel();	
				}
			}
		}
	}
	
	
	/**
	 * Same as cancelTasksById, but an entry must also match the event type, compared with ==.
	 */
	public synchronized void cancelTasksByIdAndEventType(String id, OnEventOverlayBinding.Type event){
		//cancel any tasks in the queue
		Iterator<QueuedRunnable> iter = _queue.iterator();
		while(iter.hasNext()){
			QueuedRunnable r = iter.next();
			if(r.id.equals(id) && r.event == event){
				iter.remove();
			}
		}
		
		//cancel any running tasks
		Iterator<Runnable> iterRunnable = new ArrayList<Runnable>(_runningTasks).iterator();
		while(iterRunnable.hasNext()){
			Runnable runnable = iterRunnable.next();
			final Wrapper wrapper = _runnableToWrapper.get(runnable);
			if(wrapper != null){
				if(wrapper.id.equals(id) && wrapper.event == event){
					_runnableToWrapper.remove(runnable);
					_runningTasks.remove(runnable);
					wrapper.cancel();	
				}
			}
		}
	}
	
	public synchronized void cancelAll() {
		// Emptying the queue first stops each cancellation's completion listener from starting a
		// queued task.
		_queue.clear();
		//cancel running
		Iterator<Runnable> iter = _runningTasks.iterator();
		while(iter.hasNext()){
			Runnable r = iter.next();
			final Wrapper wrapper = _runnableToWrapper.get(r);
			iter.remove();
			if(wrapper != null){
				wrapper.cancel();
			}
		}
		_runnableToWrapper.clear();
	}




	/**
	 * Example: with a maximum of 2 and two tasks running, 2 < 2 is false, so a third task is
	 * queued.
	 */
	private synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    /**
     * Runs from the future's listener on the thread that completed or cancelled the task. It
     * starts at most one queued task per completion.
     */
    private synchronized void onTaskComplete(Runnable completedTask, String id) {
    	_runnableToWrapper.remove(completedTask);
        _runningTasks.remove(completedTask);
        runNextTask();
    }

    private synchronized Wrapper wrap(final Runnable task, final String id, OnEventOverlayBinding.Type event) {
    	// The ListenableFutureTask supplies a completion hook and an interruptible cancel.
    	final ListenableFutureTask<Void> fut = ListenableFutureTask.create(task, null);
    	/*
    	 * governs the removal of this task from the scheduler when this task is completed.
    	 */
    	fut.addListener(new Runnable() {
            public void run() {
                onTaskComplete(task, id);
            }
        }, MoreExecutors.directExecutor());
        
        return new Wrapper(fut,id, event);
    }

    private synchronized void runNextTask() {
        if (!_isPaused) {
            // poll() returns null on an empty queue, leaving the freed slot idle.
            QueuedRunnable next = _queue.poll();
            if (next != null) {
                // schedule() re-checks capacity and pause, so a task that cannot start goes back
                // to the tail of the queue.
                schedule(next.runnable, next.id, next.event);
            }
        }
    }

    private static final class Wrapper{
		final ListenableFutureTask<Void> task;
		final String id;
		final OnEventOverlayBinding.Type event;

		Wrapper(ListenableFutureTask<Void> task, String id, OnEventOverlayBinding.Type event) {
			super();
			this.task = task;
			this.id = id;
			this.event = event;
		}
		
		void cancel(){
			// true interrupts the executing thread if the task has started. On an already finished
			// task this does nothing.
			task.cancel(true);
		}
	}
    
    private static final class QueuedRunnable{
    	final Runnable runnable;
    	final String id;
    	final OnEventOverlayBinding.Type event;
		public QueuedRunnable(Runnable runnable, String id, OnEventOverlayBinding.Type event) {
			this.runnable = runnable;
			this.id = id;
			this.event = event;
		}
    	
    }
}
