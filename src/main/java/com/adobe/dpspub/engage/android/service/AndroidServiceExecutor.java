/*
 * Runs submitted tasks on an executor held by a bound Android Service. A call made while no
 * service is bound puts the task on _queue and starts a bind. Once _service is set, tasks go
 * straight to the service's executor and are tracked in _runningTasks. _connecting stops repeated
 * bind requests while one is pending, and every change to this shared state happens under the
 * executor's lock.
 */
package com.adobe.dpspub.engage.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

public final class AndroidServiceExecutor implements Executor {
    private BlockingQueue<Runnable> _queue;
    private ServiceConnection _serviceConnection;
    private AndroidService _service;
    private boolean _connecting;
    private Set<Runnable> _runningTasks;
    private Context _context;

    /**
     * If the service is bound, the task runs at once and is tracked in _runningTasks until it
     * ends. Otherwise it is queued, and a bind starts unless one is already pending.
     */
    @Override
    public synchronized void execute(Runnable runnable) {
        // The task is added before it is handed off, so it counts as running from the moment it is
        // submitted.
        if (null != _service) {
            _runningTasks.add(runnable);
            _service.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        // Takes the executor's lock because execute also changes _runningTasks.
                        // finally removes the task even when it throws.
                        synchronized (AndroidServiceExecutor.this) {
                            _runningTasks.remove(runnable);
                        }
                    }
                }
            });
        }
        else {
            _queue.add(runnable);
            // Only a call made with no bind pending starts one; later calls just queue.
            if (!_connecting)
                connectToAndroidService();
        }
    }

    private synchronized void connectToAndroidService() {
        if (null == _service) {
            // BIND_AUTO_CREATE creates the service if it is not running. A false result throws
            // IllegalStateException out of execute after the task has already been queued.
            boolean didBind = _context.bindService(new Intent(_context, AndroidService.class), _serviceConnection, Context.BIND_AUTO_CREATE);
            if (!didBind)
                throw new IllegalStateException("Unable to bind to background service!");
            _connecting = true;
        }
    }

    /**
     * Service whose binder is handed to binding clients and whose execute passes tasks to its own
     * executor.
     */
    public static final class AndroidService extends Service {
        private Binder _binder;
        private Executor _executor;

        @Override
        public IBinder onBind(Intent intent) {
            return _binder;
        }

        public void execute(Runnable runnable) {
            _executor.execute(runnable);
        }

        public class Binder extends android.os.Binder {
        }
    }
}
