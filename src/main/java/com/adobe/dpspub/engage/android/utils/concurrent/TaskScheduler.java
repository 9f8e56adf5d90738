package com.adobe.dpspub.engage.android.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

/*
 * A runnable task scheduler that manages the number of running tasks.
 */
public class TaskScheduler
{
    private final Executor _executor;
    private final BlockingQueue<Runnable> _queue;
    private final int _maxSimultaneousTasks;
    private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();
    private boolean _isPaused = false;
    private Map<Runnable, ListenableFuture<Void>> _taskToWrapper = new LinkedHashMap<Runnable,
        ListenableFuture<Void>>();

    /*
     * @param executor the executor the scheduler will use to run each Runnable
     * @param queue the queue to hold the backlog of Runnables
     * @param max the max number of tasks the scheduler will allow to run at one time
     */
    TaskScheduler(Executor executor, BlockingQueue<Runnable> queue, int max)
    {
        // Zero or negative would leave no running slot, so every task would wait in the queue
        // forever.
        if (max < 1)
        {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        _executor = executor;
        _queue = queue;
        _maxSimultaneousTasks = max;
    }

    /*
     * Schedules the passed task for execution.
     * Will be immediately executed if the total simultaneous task count is not exceeded.
     * Otherwise, the task will be put into pending.
     */
    public synchronized void schedule(Runnable task)
    {
        // While paused, new tasks go to the queue even when slots are free.
        if (hasCapacityToRun() && !_isPaused)
        {
            ListenableFutureTask<Void> wrapper = wrap(task);
            // A running task always has a wrapper entry; onTaskComplete removes both together.
            _taskToWrapper.put(task, wrapper);
            _runningTasks.add(task);
            _executor.execute(wrapper);
        }
        else
        {
            // The BlockingQueue.add contract says a full bounded queue throws
            // IllegalStateException here.
            _queue.add(task);
        }
    }

    /*
     * Allows scheduled tasks to run.  Does not resume running a currently paused task.
     * The scheduler takes pending tasks, if any, and schedules them while slots are free.
     */
    public synchronized void resume()
    {
        if (_isPaused)
        {
            _isPaused = false;
            // Starts queued tasks until the free slots are filled or the queue is empty.
            while (!_isPaused && hasCapacityToRun() && !_queue.isEmpty())
            {
                runNextTask();
            }
        }
    }

    /*
     * Stops scheduler from running any pending tasks.
     * Does not pause the currently running tasks.
     */
    public synchronized void pause()
    {
        // Running tasks continue; their completions will not start queued ones until resume().
        _isPaused = true;
    }

    /*
     * @return true if the scheduler is paused
     */
    public synchronized boolean isPaused()
    {
        return _isPaused;
    }

    /*
     * Cancels the passed task if it is currently running.
     */
    public synchronized void cancel(Runnable task)
    {
        // Only running tasks have wrappers, so a task still in the queue is left there and will
        // run later.
        ListenableFuture<Void> wrapper = _taskToWrapper.get(task);
        if (wrapper != null)
        {
            // Cancelling fires the completion listener, which frees the slot and starts the next
            // queued task.
            wrapper.cancel(true);
        }
    }
    /*
     * Cancels all currently scheduled tasks; both running and pending.
     */
    public synchronized void cancelAll()
    {
        // Cleared first so that the listeners fired by the cancels below find nothing to start.
        _queue.clear();
        Iterator<Runnable> it = _runningTasks.iterator();
        while (it.hasNext())
        {
            Runnable task = it.next();
            ListenableFuture<Void> wrapper = _taskToWrapper.get(task);
            // Removed before cancelling because the listener runs on this thread and removes the
            // task too.
            it.remove();
            wrapper.cancel(true);
        }
    }

    /*
     * @return a set of the currently running tasks
     */
    synchronized Set<Runnable> getRunningTasks()
    {
        // A copy, so callers can iterate without holding the scheduler lock.
        return new LinkedHashSet<Runnable>(_runningTasks);
    }

    /*
     * @return true if the scheduler has room to run another task
     */
    synchronized boolean hasCapacityToRun()
    {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    /*
     * Callback for task completion
     */
    private synchronized void onTaskComplete(Runnable task)
    {
        _taskToWrapper.remove(task);
        _runningTasks.remove(task);
        runNextTask();
    }

    /*
     * Wraps the task runnable with a ListenableFutureTask so the scheduler is alerted when the
     * task has transitioned from running to completed.
     */
    private synchronized ListenableFutureTask<Void> wrap(Runnable task)
    {
        ListenableFutureTask<Void> wrapper = ListenableFutureTask.create(task, null);
        wrapper.addListener(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on normal completion, failure or cancellation alike.
                onTaskComplete(task);
            }
        }, MoreExecutors.directExecutor());
        return wrapper;
    }

    /*
     * Takes the next pending task, if any, and schedules it unless the scheduler is paused.
     */
    private synchronized void runNextTask()
    {
        if (!_isPaused)
        {
            Runnable task = _queue.poll();
            if (task != null)
            {
                // schedule() rechecks capacity and pause state, and re-queues the task at the tail
                // if no slot is free.
                this.schedule(task);
            }
        }
    }
}
