/*
 * Gives the scheduler an executor that only records runnables, and a limit of two. The test can
 * then see which actions were started and run the queued one by hand.
 */
package com.adobe.dpspub.engage.android.content.overlays.binding;

import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class OverlayActionTaskSchedulerTest {

    /** Cancelling a running action frees its slot for an action of another overlay waiting in the queue. */
    @Test
    public void cancellingARunningActionStartsTheQueuedActionOfAnotherOverlay() {
        final List<Runnable> started = new ArrayList<Runnable>();
        final boolean[] queuedRan = {false};
        OverlayActionTaskScheduler scheduler = new OverlayActionTaskScheduler(started::add, 2);
        scheduler.schedule(() -> { }, "a", OnEventOverlayBinding.Type.CLICK);
        scheduler.schedule(() -> { }, "b", OnEventOverlayBinding.Type.CLICK);
        scheduler.schedule(() -> queuedRan[0] = true, "c", OnEventOverlayBinding.Type.CLICK);
        // With the limit at two, c's action waits in the queue.
        assertEquals(2, started.size());

        scheduler.cancelTasksById("a");

        // Cancelling a's action starts c's, which becomes the third recorded runnable.
        assertEquals(3, started.size());
        started.get(2).run();
        assertTrue(queuedRan[0]);
    }
}
