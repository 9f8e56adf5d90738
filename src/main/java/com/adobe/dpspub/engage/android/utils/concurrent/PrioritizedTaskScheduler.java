package com.adobe.dpspub.engage.android.utils.concurrent;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

/*
 * A TaskScheduler whose pending tasks wait in priority order: the highest priority runs first, and
 * tasks of equal priority run in the order they were scheduled. Scheduling a task that is still
 * pending again moves it to its new priority.
 *
 * A null priority is allowed; how it ranks is up to P's compareTo(null) (LoadPriority ranks null
 * above every priority).
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>> extends TaskScheduler
{
    /*
     * Whether a new task may take the slot of a running task of lower priority.
     */
    public enum PreemptionOptions
    {
        /*
         * When no slot is free, a new task that outranks the lowest running task cancels that task
         * (interrupting it) and runs in its place. The cancelled task goes back to the pending
         * queue: one that had not started yet runs later; a future that was interrupted or has
         * finished does nothing when run again.
         */
        ALLOWED,

        /*
         * Running tasks always finish; a new task waits for a free slot.
         */
        NOT_ALLOWED
    }

    private final PriorityBlockingQueue<Runnable> _queue;
    private final PreemptionOptions _preemptionOptions;
    private long _nextSequence = 0;

    /*
     * @param executor the executor the scheduler will use to run each task
     * @param max the max number of tasks the scheduler will allow to run at one time
     */
    public PrioritizedTaskScheduler(Executor executor, int max)
    {
        this(executor, max, PreemptionOptions.NOT_ALLOWED);
    }

    public PrioritizedTaskScheduler(Executor executor, int max, PreemptionOptions preemptionOptions)
    {
        this(executor, new PriorityBlockingQueue<Runnable>(11, new PrioritizedTaskComparator<P>()), max,
                preemptionOptions);
    }

    private PrioritizedTaskScheduler(Executor executor, PriorityBlockingQueue<Runnable> queue, int max,
            PreemptionOptions preemptionOptions)
    {
        super(executor, queue, max);
        _queue = queue;
        _preemptionOptions = preemptionOptions;
    }

    /*
     * Schedules the task with the given priority. A task already pending is re-queued with the new
     * priority; a task already running only has its recorded priority updated.
     */
    public synchronized void schedule(Runnable task, P priority)
    {
        PrioritizedTask<P> running = findRunning(task);
        if (running != null)
        {
            running.priority = priority;
            return;
        }

        PrioritizedTask<P> pending = findPending(task);
        if (pending != null)
        {
            _queue.remove(pending);
        }

        PrioritizedTask<P> entry = new PrioritizedTask<P>(task, priority, _nextSequence++);
        super.schedule(entry);

        if (_preemptionOptions == PreemptionOptions.ALLOWED && !isPaused() && findRunning(task) == null)
        {
            preemptFor(entry);
        }
    }

    /*
     * Schedules the task with a null priority. Tasks the scheduler re-queues itself keep theirs.
     */
    @Override
    public synchronized void schedule(Runnable task)
    {
        if (task instanceof PrioritizedTask)
        {
            super.schedule(task);
        }
        else
        {
            schedule(task, null);
        }
    }

    /*
     * Cancels the passed task if it is currently running.
     */
    @Override
    public synchronized void cancel(Runnable task)
    {
        PrioritizedTask<P> running = findRunning(task);
        super.cancel(running != null ? running : task);
    }

    /*
     * Cancels the lowest-ranked running task when the entry outranks it; the freed slot goes to
     * the highest pending task, which is the entry.
     */
    private void preemptFor(PrioritizedTask<P> entry)
    {
        PrioritizedTask<P> lowest = null;
        for (Runnable runnable : getRunningTasks())
        {
            @SuppressWarnings("unchecked")
            PrioritizedTask<P> running = (PrioritizedTask<P>) runnable;
            if (lowest == null || comparePriorities(running.priority, lowest.priority) < 0)
            {
                lowest = running;
            }
        }

        if (lowest != null && comparePriorities(entry.priority, lowest.priority) > 0)
        {
            _queue.add(new PrioritizedTask<P>(lowest.task, lowest.priority, lowest.sequence));
            super.cancel(lowest);
        }
    }

    private PrioritizedTask<P> findRunning(Runnable task)
    {
        for (Runnable runnable : getRunningTasks())
        {
            if (((PrioritizedTask<?>) runnable).task == task)
            {
                @SuppressWarnings("unchecked")
                PrioritizedTask<P> running = (PrioritizedTask<P>) runnable;
                return running;
            }
        }
        return null;
    }

    private PrioritizedTask<P> findPending(Runnable task)
    {
        for (Runnable runnable : _queue)
        {
            if (((PrioritizedTask<?>) runnable).task == task)
            {
                @SuppressWarnings("unchecked")
                PrioritizedTask<P> pending = (PrioritizedTask<P>) runnable;
                return pending;
            }
        }
        return null;
    }

    /*
     * Positive when a ranks above b. A null priority ranks as the other side's compareTo(null)
     * says.
     */
    private static <P extends Comparable<? super P>> int comparePriorities(P a, P b)
    {
        if (a == null)
        {
            return b == null ? 0 : -b.compareTo(null);
        }
        return a.compareTo(b);
    }

    /*
     * A scheduled task with its priority and its place in scheduling order.
     */
    private static class PrioritizedTask<P> implements Runnable
    {
        final Runnable task;
        P priority;
        final long sequence;

        PrioritizedTask(Runnable task, P priority, long sequence)
        {
            this.task = task;
            this.priority = priority;
            this.sequence = sequence;
        }

        @Override
        public void run()
        {
            task.run();
        }
    }

    /*
     * Head of the queue first: higher priority, then earlier sequence.
     */
    private static class PrioritizedTaskComparator<P extends Comparable<? super P>> implements Comparator<Runnable>
    {
        @Override
        public int compare(Runnable lhs, Runnable rhs)
        {
            @SuppressWarnings("unchecked")
            PrioritizedTask<P> a = (PrioritizedTask<P>) lhs;
            @SuppressWarnings("unchecked")
            PrioritizedTask<P> b = (PrioritizedTask<P>) rhs;

            int result = -comparePriorities(a.priority, b.priority);
            if (result == 0)
            {
                result = Long.compare(a.sequence, b.sequence);
            }
            return result;
        }
    }
}
