package com.adobe.dpspub.engage.android.content;

import android.graphics.Rect;

import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.HorizontalJustification;
import com.adobe.dpspub.engage.android.foliomodel.ScalingBehavior;
import com.adobe.dpspub.engage.android.foliomodel.VerticalJustification;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Schedules at most one render task at a time through the prioritized scheduler. Viewport and
 * layout hooks are no-ops by default, and subclasses supply render().
 */
public abstract class AbstractRenderer {

    public AbstractRenderer(final PrioritizedTaskScheduler<LoadPriority> taskScheduler) {
        _taskScheduler = taskScheduler;
    }

    /**
     * Return a value for this renderer's viewport.
     *
     * This is used to properly share thumbnails for scalable, paginated renderers.  In those cases, the
     * offset of the viewport is meaningful, but the offset varies based on the size of the content being
     * scaled.  The implementer must return the offset of the viewport for the first scale factor given,
     * even if previous to calling this method, a scale factor of 1.0 was given.
     *
     * @return the adjusted viewport at the latest scale factor given
     */
    public Rect getViewport() {
        return null;
    }

    /**
     * The current viewport for this renderer.
     *
     * @param viewport the viewport
     */
    public void setViewport(Rect viewport) {
    }

    /**
     * Indicates whether viewport is currently scalable for this renderer.
     * @return <code>true</code> or <code>false</code>
     */
    public boolean isViewportScalable() {
        return false;
    }

    public void setScalingFactor(float anchorScalingFactor, float scalingFactor) {
    }

    /**
     * Set the scalingBehavior for the Renderer.
     */
    public void setScalingBehavior(ScalingBehavior scalingBehavior) {
    }

    /**
     * Set the size of the content coming from the content.xml.  If intrinsic size < declared size, this is used as max zoom bounds.
     * If intrinsic size and declared size are not equal, the declared size is used to determine aspect ratio.
     */
    public void setContentDeclaredSize(final Dimension declaredSize) {
    }

    public void setWindowSize(Dimension windowSize) {
    }

    /**
     * Set the HorizontalJustification for this renderer.
     *
     * @param horizontalJustification the HorizontalJustification
     */
    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
    }

    /**
     * Set the VerticalJustification for this renderer
     *
     * @param verticalJustification the VerticalJustification
     */
    public void setVerticalJustification(VerticalJustification verticalJustification) {
    }

    /**
     * Call this method to perform an asynchronous rendering.  The rendering will be scheduled in accord
     * with the set LoadPriority.  It is an error to call this method before setting a LoadPriority
     * (via {@link #setLoadPriority(LoadPriority)}).
     * <p>
     * This method will return a {@link ListenableFuture} that represents the completion of the rendering
     * process and may be used to retrieve a {@link RefCountedBitmap} representing the completed rendering.
     * </p>
     * If this method is called multiple times before the underlying load task "enters the pool", then changes
     * to the load priority will be honored and a single execution of the render task will occur.
     *
     * @param callback a callback associated with this rendering
     *
     * @return a {@link ListenableFuture} that represents the rendering operation
     *
     * @throws IllegalStateException if a LoadPriority has not been previously set
     */
    public synchronized ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> callback) {
        if (_loadPriority == null) {
            throw new IllegalStateException("A LoadPriority was never set for this Renderer!");
        }

        // Repeated calls share the pending task. The callback passed on such a call is not
        // attached.
        if (_renderTask != null) {
            return _renderTask;
        }

        ListenableFutureTask<RefCountedBitmap> renderTask = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {

            @Override
            public RefCountedBitmap call() throws Exception {
                return render();
            }
        });

        // Clears the cached task on any completion, so the next call schedules a fresh render.
        // Cancellation also arrives here as a failure. A thrown OutOfMemoryError from render()
        // also arrives here, as the task's exception.
        Futures.addCallback(renderTask, new FutureCallback<RefCountedBitmap>() {
            @Override
            public void onFailure(Throwable t) {
                clearRenderTask();
            }

            @Override
            public void onSuccess(RefCountedBitmap result) {
                clearRenderTask();
            }
        }, MoreExecutors.directExecutor());

        if (callback != null) {
            Futures.addCallback(renderTask, callback, MoreExecutors.directExecutor());
        }

        // The field is assigned while this lock is still held. clearRenderTask needs the same
        // lock, so a task that finishes at once is cleared only after this assignment, and a
        // finished task is never left cached.
        _taskScheduler.schedule(renderTask, _loadPriority);
        _renderTask = renderTask;

        return renderTask;
    }

    /**
     * Set the LoadPriority for this renderer.  If this load priority changes while there is a rendering task
     * that has already been submitted to the task scheduler, the scheduled task will have its
     * priority updated accordingly.
     *
     * @param loadPriority the LoadPriority
     */
    public synchronized void setLoadPriority(LoadPriority loadPriority) {
        // Setting the same priority again is a no-op. Setting null makes the next renderAsync
        // throw.
        if (loadPriority != _loadPriority) {
            if (_renderTask != null) {
                // Hands the pending task to the scheduler again with the new priority.
                _taskScheduler.schedule(_renderTask, loadPriority);
            }
            _loadPriority = loadPriority;
        }
    }

    synchronized public void cancel() {
        if (_renderTask != null) {
            // Passing true interrupts a render that is already running.
            _renderTask.cancel(true);
        }
        // Cleared even without a task, so the next renderAsync always builds a new one.
        _renderTask = null;
    }

    /**
     * Instructs this renderer to synchronously release any resources or memory associated with the
     * renderer in preparation for the renderer to be disposed.
     *
     * The default implementation is effectively a noop.  Subclasses should override as necessary.
     */
    public void unload() {

    }

    /**
     * @return A rendered image that is representative of the draw instruction.
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws OutOfMemoryError
     */
    abstract public RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError;

    /**
     * Runs on whichever thread completes the task, hence the lock.
     */
    private synchronized void clearRenderTask() {
        _renderTask = null;
    }

    private LoadPriority _loadPriority = null;

    private ListenableFutureTask<RefCountedBitmap> _renderTask = null;
    private final PrioritizedTaskScheduler<LoadPriority> _taskScheduler;

}
