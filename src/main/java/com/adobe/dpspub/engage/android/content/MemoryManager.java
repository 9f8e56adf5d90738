/*
 * Budgets estimated content memory during a memory pass against 40% of the device maximum, and
 * reacts to out-of-memory reports by shrinking the load windows. Callers bracket each pass with
 * startMemoryPass and endMemoryPass and add content item by item with addContent, which returns
 * whether the running total still fits; removeContent backs an item out. onOutOfMemory and
 * onLifecycleWindowsInvalidated change WindowLocation lifecycle states and post a runnable to the
 * UI thread that dispatches the invalidate signal to its subscribers.
 */
package com.adobe.dpspub.engage.android.content;

import static com.adobe.dpspub.engage.android.debug.log.DpsLogCategory.MEMORY;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle.LifecycleState;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.signal.SignalFactory.SignalImpl;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MemoryManager {

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ThreadUtils _threadUtils;

    /**
     * Dispatched with a null payload by _invalidateReservedMemoryRunnable, which this class only
     * posts through ThreadUtils.postOnUiThread.
     */
    private final SignalImpl<Void> _invalidateReservedMemorySignal;

    /**
     * Blocks nested passes; startMemoryPass and endMemoryPass throw when it is in the wrong state.
     */
    private boolean _memoryUpdateActive = false;
    /**
     * Records that an out-of-memory report has already shrunk the windows; only
     * onLifecycleWindowsInvalidated clears it.
     */
    private boolean _loadWindowsDecreased = false;

    /**
     * Running total for the current pass: startMemoryPass zeroes it, addContent adds and
     * removeContent subtracts.
     */
    private int _reservedMemory = 0;
    private final int _maxDeviceMemory;
    private final int _maxReservedMemory;

    /**
     * Cleared when an IN_VIEW item pushes the total over the limit; after that only IN_VIEW
     * content may be added in this pass.
     */
    private boolean _inViewContentCanFit = true;

    /**
     * Content that has already reported out of memory, so repeat reports are ignored until the
     * windows are invalidated.
     */
    private final Set<Object> _outOfMemoryContent = new HashSet<Object>();

    private final Runnable _invalidateReservedMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            _invalidateReservedMemorySignal.dispatch(null);
        }
    };

    @Inject
    public MemoryManager(SignalFactory signalFactory) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _invalidateReservedMemorySignal = signalFactory.createSignal();
        // getMaxMemory is scaled by 1024 * 1024, so 100 gives 104,857,600 bytes and a reserve
        // limit of about 41,943,040.
        _maxDeviceMemory = _deviceUtils.getMaxMemory() * 1024 * 1024;
        // Content may reserve up to 40% of the device memory
        _maxReservedMemory = (int) (_maxDeviceMemory * .40f);
    }

    public Signal<Void> getInvalidateReservedMemorySignal() {

        return _invalidateReservedMemorySignal;
    }

    public synchronized void startMemoryPass() {

        if (_memoryUpdateActive) {
            throw new IllegalStateException(
                    "Cannot start a memory pass until the previous pass completes");
        }
        DpsLog.d(MEMORY, "### Beginning memory update pass ###");
        _reservedMemory = 0;
        _inViewContentCanFit = true;
        _memoryUpdateActive = true;
    }

    /**
     * Reserves the estimated memory of a piece of content and returns whether it still fits
     * 
     * @param content the content to reserve memory for
     * @param windowLocation the window the content is in
     * @param state the lifecycle state the estimate is made for
     * @return true if the reserved memory is within the limit
     */
    public boolean addContent(IContent content, WindowLocation windowLocation,
            LifecycleState state) {

        // Once an IN_VIEW item fails to fit, callers must stop adding non-IN_VIEW content in this
        // pass, or this throws.
        if (!_inViewContentCanFit && state != LifecycleState.IN_VIEW) {
            // If previous IN_VIEW content didn't fit, the other stuff won't
            // With this we can skip having to evaluate the remainder of
            // the content when the next IN_VIEW object comes around.
            throw new IllegalStateException(
                    "We should not be adding additional content when the IN_VIEW content "
                            + "could not fit");
        }
        int memoryEstimate = content.getMemoryEstimate(state);
        // The estimate stays counted even when it does not fit: with a limit of 100, a total of 90
        // and an estimate of 20, the total becomes 110 and false is returned.
        _reservedMemory += memoryEstimate;

        DpsLog.v(MEMORY, "Estimate %d/%d - %s:%s %s - Added %d", _reservedMemory,
                _maxReservedMemory, windowLocation, state, content.getClass().getSimpleName(),
                memoryEstimate);

        final boolean canFit = (_reservedMemory <= _maxReservedMemory);
        // Only an IN_VIEW overflow blocks later additions; other overflows just return false.
        if (!canFit && state == LifecycleState.IN_VIEW) {
            _inViewContentCanFit = false;
        }
        return canFit;
    }

    public void removeContent(IContent content, WindowLocation windowLocation,
            LifecycleState state) {

        // Subtracts the estimate for the given state, so the state must match the one passed to
        // addContent for the total to return to its earlier value.
        int memoryEstimate = content.getMemoryEstimate(state);
        _reservedMemory -= memoryEstimate;
        DpsLog.v(MEMORY, "Estimate %d/%d - %s:%s %s - Removed %d", _reservedMemory,
                _maxReservedMemory, windowLocation, state, content.getClass().getSimpleName(),
                memoryEstimate);
    }

    public synchronized void endMemoryPass() {

        if (!_memoryUpdateActive) {
            throw new IllegalStateException("Cannot end memory pass. Memory pass was not started.");
        }
        DpsLog.d(MEMORY, "### Completed memory update pass ### Estimate %d/%d", _reservedMemory,
                _maxReservedMemory);
        _memoryUpdateActive = false;
    }

    public synchronized boolean isMemoryPassActive() {

        return _memoryUpdateActive;
    }

    public synchronized void onOutOfMemory(Object content, LifecycleState state) {

        if (_outOfMemoryContent.contains(content)) {

            // We would already have decreased the load windows, so just ignore
            // until we can start a fresh memory pass
            DpsLog.d(MEMORY,
                    "OutOfMemory encountered on %s %s. Ignoring because we already receive an "
                            + "out of memory for this content.", state, content);
        }
        else {

            // Recorded before branching, so every later report for this content, IN_VIEW or not,
            // takes the ignore branch above.
            _outOfMemoryContent.add(content);

            // The first new report since the last invalidation moves every window except IN_VIEW
            // to OUTSIDE and posts the signal with no delay.
            if (!_loadWindowsDecreased) {

                _loadWindowsDecreased = true;

                DpsLog.w(MEMORY,
                        "OutOfMemory error encountered on %s %s. Decreasing the loading windows.",
                        state, content);

                for (WindowLocation location : WindowLocation.values()) {
                    if (location != WindowLocation.IN_VIEW) {
                        location.setLifecycleState(LifecycleState.OUTSIDE);
                    }
                }

                _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
            }
            else if (state == LifecycleState.IN_VIEW) {

                DpsLog.w(
                        MEMORY,
                        "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds.",
                        state, content.getClass().getSimpleName());

                // Since we've already decreased the loading windows, just start
                // a new memory pass to handle the delayed reload
                _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 3000, true);
            }
            else {

                // Non-IN_VIEW failures after the windows have shrunk schedule nothing, and the
                // content stays in the set so its later reports are skipped too.
                DpsLog.d(
                        MEMORY,
                        "OutOfMemory encountered on %s %s. Ignoring because not IN_VIEW",
                        state, content);
            }
        }
    }

    public synchronized void onLifecycleWindowsInvalidated() {

        // Resets each WindowLocation and forgets past reports, so the next out-of-memory can
        // shrink the windows again; the signal is then posted with no delay.
        for (WindowLocation location : WindowLocation.values()) {
            location.reset();
        }
        _loadWindowsDecreased = false;
        _outOfMemoryContent.clear();

        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
    }
}
