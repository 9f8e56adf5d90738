/*
 * Looper-based background thread that runs posted Runnables one at a time, in order. run prepares
 * the Looper, creates the Handler, sets the ready flag and notifies the shared signal, then loops
 * indefinitely. Before the Handler exists, post logs an error and drops the task.
 */
package com.adobe.dpspub.engage.android.pdf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;

public class MuPdfWorkerThread extends Thread {
    private Handler _handler = null;
    private boolean _ready = false;
    private Object _readySignal = null;

    /**
     * Worker thread object constructor.
     * @param readySignal   Notified by the worker thread once it is ready.
     */
    public MuPdfWorkerThread(Object readySignal) {
        _readySignal = readySignal;
    }

    public synchronized boolean isReady() {
        return _ready;
    }

    public synchronized void post(Runnable r) {
        if (_handler == null) {
            DpsLog.e(DpsLogCategory.PDF, "MuPdfWorkerThread._handler is null");
        } else {
            Message msg = _handler.obtainMessage();
            msg.what = 0;
            msg.obj = r;
            _handler.sendMessage(msg);
        }
    }

    @Override
    public void run() {
        setName("MuPdfWorkerThread");
        Looper.prepare();

        // Create handler.
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0:
                        Runnable r = (Runnable) msg.obj;
                        r.run();
                        break;
                    default:
                        break;
                }
            }
        };

        // Set ready flag.
        _ready = true;
        // notify needs the signal's monitor. Because the waiter rechecks isReady, a notify sent
        // before it starts waiting is not lost.
        synchronized(_readySignal) {
            _readySignal.notify();
        }

        // Run Looper main loop.
        Looper.loop();
    }
}
