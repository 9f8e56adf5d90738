/*
 * Turns parsed overlay actions into Runnables and runs them. createTaskForAction builds a tree in
 * which sequence and parallel groups hold child tasks made the same way, and the leaves sleep,
 * open a link or pass an action to a target view. An action task built as a group child waits on a
 * blocking delegate, so its run returns only after the target reports done or cancel, and a
 * sequence therefore steps through children in order. Cancellation travels upward as
 * CancellationException, raised from interrupts or cancelled delegates and stopped by the nearest
 * group loop.
 */
package com.adobe.dpspub.engage.android.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.analytics.UrlDestination;
import com.adobe.dpspub.engage.android.content.overlays.IOverlayView;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.BaseOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.OpenLinkAction;
import com.adobe.dpspub.engage.android.foliomodel.OverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.OverlayActionGroup;
import com.adobe.dpspub.engage.android.foliomodel.SleepOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.folioview.controller.NavigationController;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OverlayActionTasks
{

    /**
     * Dispatches on the runtime type of the action. Sleep and open-link actions are tested before
     * the general OverlayAction branch. Null, unknown types and groups that are neither PARALLEL
     * nor SEQUENCE give null. latchBlocked is true only for children built by a group, and it is
     * passed on unchanged when a group is flattened.
     */
    private static Runnable internalCreateTaskForAction(BaseOverlayAction action, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService, boolean latchBlocked)
    {
        Runnable task = null;
        if (action instanceof OverlayActionGroup)
        {
            OverlayActionGroup group = (OverlayActionGroup)action;
            if (group.type == OverlayActionGroup.Type.PARALLEL)
            {
                // Example: a parallel group holding one action returns that child's task directly,
                // skipping the executor hand-off and its thread.
                if (group.actions != null && group.actions.size() == 1)
                    return internalCreateTaskForAction(group.actions.get(0), sender, overlayId, event, bindingService, latchBlocked);
                else
                    task = new ParallelActionTask(group, sender, overlayId, event, bindingService);
            }
            else if (group.type == OverlayActionGroup.Type.SEQUENCE)
            {
                task = new SequenceActionTask(group, sender, overlayId, event, bindingService);
            }
        }
        else if (action instanceof SleepOverlayAction)
        {
            SleepOverlayAction sa = (SleepOverlayAction)action;
            // Loop counts of zero or below count as one pass. Example: timeInMs 500 with loopCount
            // 3 sleeps 1500 ms, and with loopCount 0 or -1 it sleeps 500 ms.
            int loops = (sa.loopCount > 0 ? sa.loopCount : 1);
            task = new SleepActionTask(sa.timeInMs * loops);
        }
        else if (action instanceof OpenLinkAction)
        {
            // The link task ignores the sender, event and binding service and needs only the
            // action and the overlay id.
            task = new OpenLinkActionTask((OpenLinkAction) action, overlayId);
        }
        else if (action instanceof OverlayAction)
        {
            task = new SimpleActionTask((OverlayAction)action, sender, event, bindingService, latchBlocked);
        }

        if (task == null)
        {
            DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s", action != null ? action.getClass().getName() : "null");
        }

        return task;
    }

    /**
     * Creates a Runnable that can run action.  Group actions become parallel or sequence tasks built from their
     * child actions; a parallel group with a single action is replaced by the task for that action.
     */
    public static Runnable createTaskForAction(BaseOverlayAction action, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService)
    {
        // Top-level tasks get the non-blocking delegate, so their run returns once the target's
        // executeAction returns and never throws for a cancel.
        return internalCreateTaskForAction(action, sender, overlayId, event, bindingService, false);
    }

    /**
     * Runs overlay actions in the running task.  If the task is to be canceled should respond to CancellationException.
     */
    private static class SimpleActionTask implements Runnable
    {
        private final OverlayAction _action;
        private final IOverlayView _sender;
        private final OnEventOverlayBinding.Type _event;
        private final OverlayBindingActionService _bindingService;
        private final boolean _forGroup;

        SimpleActionTask(OverlayAction action, IOverlayView sender, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService, boolean latchBlocked)
        {
            _bindingService = bindingService;
            _action = action;
            _sender = sender;
            _forGroup = latchBlocked;
            _event = event;
        }

        @Override
        public void run()
        {
            IOverlayActionTarget target = resolveTarget();
            if (target != null)
            {
                invokeActionOnTarget(target);
            }
        }

        private void invokeActionOnTarget(IOverlayActionTarget target)
        {
            // For a group child, await holds this thread until the target calls done or cancel,
            // which keeps a sequence from starting the next child early. The non-blocking delegate
            // returns at once and never reports a cancel.
            ActionTaskDelegate delegate = _forGroup ? new BlockingDelegate() : new NonBlockingDelegate();

            target.executeAction(_action, delegate, _event);
            delegate.await();
            // The exception reaches the enclosing group's loop, which stops all further passes.
            if (delegate.isCanceled())
                throw new CancellationException();
        }

        private IOverlayActionTarget resolveTarget()
        {
            // When both the article and a target id are known, only the looked-up view is used. If
            // that view is not an action target the result is null, with no fallback to the
            // sender, and run then does nothing.
            if (_sender.getArticle() != null && _action.target != null)
            {
                View destinationView = _bindingService.getOverlayById(_sender.getArticle(), _action.target);
                if (destinationView instanceof IOverlayActionTarget)
                    return (IOverlayActionTarget)destinationView;
            }
            else if (_sender instanceof IOverlayActionTarget)
            {
                return (IOverlayActionTarget)_sender;
            }

            return null;
        }
    }

    private static class SleepActionTask implements Runnable
    {
        /**
         * Total sleep already multiplied by the loop count.
         */
        private int _timeInMs;

        SleepActionTask(int timeInMs)
        {
            _timeInMs = timeInMs;
        }

        @Override
        public void run()
        {
            try {
                // Turning the interrupt into CancellationException lets an interrupted sleep end
                // the enclosing sequence or parallel wait.
                Thread.sleep(_timeInMs);
            }
            catch (InterruptedException e)
            {
                // Need to propagate to go through cancellation paths.
                throw new CancellationException();
            }
        }
    }

    private static class SequenceActionTask implements Runnable
    {
        private final OverlayActionGroup _group;
        /**
         * Holds the children in group order. Children whose task came back null are left out, so
         * an unsupported action is skipped rather than stopping the sequence.
         */
        private final List<Runnable> _tasks = new ArrayList<Runnable>();

        SequenceActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService)
        {
            _group = group;

            for (BaseOverlayAction action : _group.actions)
            {
                // Children are built with latchBlocked true, so each action child blocks until its
                // target finishes.
                Runnable r = internalCreateTaskForAction(action, sender, overlayId, event, bindingService, true);
                if (r != null)
                    _tasks.add(r);
            }
        }

        @Override
        public void run()
        {
            if (!_tasks.isEmpty())
            {
                try
                {
                    // A negative loopCount repeats until some child throws CancellationException.
                    // Zero runs nothing. Example: loopCount 2 runs every child in order, then all
                    // of them again.
                    if (_group.loopCount < 0) {
                        while (true)
                            runActions();
                    }
                    else
                        for (int i = _group.loopCount; i > 0; i--)
                            runActions();
                } catch (CancellationException ignored) {}
            }
            // Logged on every exit: after normal completion, after a cancel, and when there were
            // no children.
            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
        }

        private void runActions() throws CancellationException
        {
            // A CancellationException from any child leaves mid-pass, so the children after it in
            // that pass do not run.
            for (Runnable action : _tasks)
                action.run();
        }
    }

    /**
     * Each pass hands every child to the background executor. With a finite loop count a pass
     * returns without waiting, so passes overlap, the finish log can come before the children
     * finish, and exceptions from the children surface on executor threads, not here. With a
     * negative loop count each pass waits for its children, and a cancelled child ends the loop.
     */
    public static class ParallelActionTask implements Runnable
    {
        @Inject BackgroundExecutor _backgroundExecutor;

        private final OverlayActionGroup _group;
        private final List<Runnable> _tasks = new ArrayList<Runnable>();

        ParallelActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService)
        {
            // Injection must come before run, which relies on _backgroundExecutor being set.
            MainApplication.getApplication().getApplicationGraph().inject(this);
            _group = group;

            for (BaseOverlayAction action : _group.actions)
            {
                // Built with latchBlocked true, so each child's run lasts until its target
                // finishes, and that is what runActionsAndWait waits on.
                Runnable r = internalCreateTaskForAction(action, sender, overlayId, event, bindingService, true);
                if (r != null)
                    _tasks.add(r);
            }
        }

        @Override
        public void run()
        {
            if (!_tasks.isEmpty())
            {
                try
                {
                    if (_group.loopCount < 0) {
                        while (true)
                            runActionsAndWait();
                    }
                    else
                        for (int i = _group.loopCount; i > 0; i--)
                            runActions();
                } catch (CancellationException ignored) {}
            }

            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
        }

        private void runActionsAndWait() throws CancellationException
        {
            // The latch is sized to the child count and counted down in finally, so a child that
            // throws still releases the wait. Example: three children with one cancelled wait for
            // all three, then throw once.
            final CountDownLatch finished = new CountDownLatch(_tasks.size());
            final AtomicBoolean canceled = new AtomicBoolean(false);
            for (final Runnable task : _tasks)
            {
                _backgroundExecutor.execute(new Runnable() {
                    @Override public void run() {
                        try { task.run(); }
                        catch (CancellationException e) { canceled.set(true); }
                        finally { finished.countDown(); }
                    }
                });
            }
            try
            {
                finished.await();
            }
            catch (InterruptedException e)
            {
                // Need to propagate to go through cancellation paths.
                throw new CancellationException();
            }
            // A cancel from any child ends the loop, but only after all the children in that pass
            // have finished.
            if (canceled.get())
                throw new CancellationException();
        }

        private void runActions() throws CancellationException
        {
            for (final Runnable task : _tasks)
            {
                _backgroundExecutor.execute(new Runnable() {
                    @Override public void run() { task.run(); }
                });
            }
        }
    }

    public static class OpenLinkActionTask implements Runnable
    {
        @Inject NavigationController _navigationController;
        @Inject TrackerService _trackerService;
        @Inject ExternalIntentHandler _externalIntentHandler;
        @Inject FileUtils _fileUtils;
        @Inject FolioViewModel _folioViewModel;
        @Inject ThreadUtils _threadUtils;

        private final Uri _uri;
        private final boolean _openInApp;
        private final boolean _requestConfirmation;
        private final String _overlayId;

        /**
         * Builds the URI from the action and its overlay id.
         */
        OpenLinkActionTask(OpenLinkAction action, String overlayId)
        {
            // Injection runs first because the URI resolution below uses _fileUtils and
            // _folioViewModel.
            MainApplication.getApplication().getApplicationGraph().inject(this);

            if (action.uri != null && action.uri.getScheme() == null) {
                File htmlResourceDir = _fileUtils.appendPathToFile(_folioViewModel.getCurrentFolio().getRoot(), "HTMLResources");
                _uri = Uri.parse(action.uri.getPath().replaceFirst("HTMLResources", "file://" + htmlResourceDir.getAbsolutePath()));
            } else
                _uri = action.uri;

            _openInApp = action.openInApp;
            _requestConfirmation = action.requestConfirmation;
            _overlayId = overlayId;
        }

        public void run()
        {
            // The work is posted to the UI thread because it navigates and may show a dialog. run
            // returns right after posting, so a parent sequence does not wait for the link to
            // open.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String scheme = _uri != null ? _uri.getScheme() : null;

                    if (scheme == null) {
                        DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
                    } else if (scheme.equalsIgnoreCase("navto")) {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        _navigationController.handleNavToUri(_uri);
                    } else if (scheme.equalsIgnoreCase("goto")) {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        _navigationController.handleGoToUri(_uri);
                    } else {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        if (UriUtils.isHttpUri(_uri))
                        {
                            // Only URIs that UriUtils.isHttpUri accepts are logged as URL clicks,
                            // and this happens before any confirmation, so a click is tracked even
                            // if the user then declines.
                            _trackerService.trackURLClicks(_uri.toString(), UrlDestination.IN_DEVICE_BROWSER, _overlayId,OverlayType.HYPERLINK);
                        }

                        // Confirmation is asked only when the link opens outside the app and the
                        // action requests it. Example: openInApp false with requestConfirmation
                        // true shows the dialog, and every other combination opens at once.
                        if (_openInApp || !_requestConfirmation) {
                            openUri();
                        } else {
                            Activity activity = MainApplication.getCurrentActivity();
                            // Without a current activity the dialog cannot be built, so the link
                            // is logged and not opened.
                            if (activity != null) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

                                dialogBuilder.setTitle(R.string.open_link_dialog_title);
                                dialogBuilder.setMessage(R.string.open_link_dialog_message);
                                dialogBuilder.setPositiveButton(R.string.alert_button_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openUri();
                                    }
                                });
                                // A null listener makes "No" just dismiss the dialog without
                                // opening anything.
                                dialogBuilder.setNegativeButton(R.string.alert_button_no, null);

                                dialogBuilder.create().show();
                            } else {
                                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
                            }
                        }
                    }
                }
            });
        }

        private void openUri()
        {
            _navigationController.handleUri(_uri, _openInApp);
        }
    }

    /**
     * Adds a blocking wait and a cancel query to the target's callback, so SimpleActionTask can
     * treat both delegates the same way.
     */
    private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate
    {
        public void await();
        public boolean isCanceled();
    }

    /**
     * Used for top-level actions: every call is a no-op, so nothing waits and nothing is ever
     * reported as cancelled.
     */
    private static final class NonBlockingDelegate implements ActionTaskDelegate
    {
        public void done() { }
        public void await() { }
        public void cancel() { }
        public boolean isCanceled() { return false; }
    }

    private static final class BlockingDelegate implements ActionTaskDelegate
    {
        private volatile boolean _canceled = false;
        /**
         * A one-count latch: the first done or cancel releases await, and any later call has no
         * further effect on the latch.
         */
        private final CountDownLatch _flag = new CountDownLatch(1);

        BlockingDelegate()
        {
        }

        public void done()
        {
            _flag.countDown();
        }

        public void await()
        {
            try
            {
                // The target must call done or cancel. Otherwise this thread waits until it is
                // interrupted.
                _flag.await();
            }
            catch (InterruptedException e)
            {
                // Need to propagate to go through cancellation paths.
                throw new CancellationException();
            }
        }

        public void cancel()
        {
            // The flag is set before the latch opens and under the same lock as isCanceled, so a
            // thread woken from await always sees the cancel.
            synchronized (this)
            {
                _canceled = true;
                _flag.countDown();
            }
        }
        public synchronized boolean isCanceled() { return _canceled; }
    }
}
