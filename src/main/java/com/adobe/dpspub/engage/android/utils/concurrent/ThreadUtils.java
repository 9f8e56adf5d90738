/*
 * Helpers for naming worker threads and moving work onto the Android main thread. One static
 * Handler on the main Looper backs every UI post, so a runnable posted by one method can be
 * removed by removeUiThreadRunnable.
 */
package com.adobe.dpspub.engage.android.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThreadUtils
{
    public static ThreadFactory getNamedThreadFactory(final String name)
    {
        return new ThreadFactory()
        {
            // The counter belongs to each factory, so two factories built with the same name both
            // start at -Thread-0.
            private int count = 0;

            public Thread newThread(Runnable r)
            {
                Thread thread = Executors.defaultThreadFactory().newThread(r);
                thread.setName(name + "-Thread-" + (count++));
                return thread;
            }
        };
    }

    private final static Handler _uiHandler = new Handler(Looper.getMainLooper());

    @Inject
    public ThreadUtils()
    {
    }

    public boolean isMainThread()
    {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    public void runOnUiThread(Runnable runnable)
    {
        // On the main thread the runnable runs at once, before this method returns; elsewhere it
        // is queued.
        if (isMainThread())
        {
            runnable.run();
        }
        else
        {
            _uiHandler.post(runnable);
        }
    }

    public void postOnUiThread(Runnable runnable, long millis, boolean first)
    {
        // With first set, pending posts of this same runnable are dropped, so repeated calls leave
        // only the newest pending.
        if (first)
        {
            _uiHandler.removeCallbacks(runnable);
        }
        if (millis > 0)
        {
            _uiHandler.postDelayed(runnable, millis);
        }
        else
        {
            _uiHandler.post(runnable);
        }

    }

    public void post(final View view, final Runnable runnable)
    {
        view.post(runnable);
    }

    public void removeUiThreadRunnable(Runnable runnable)
    {
        _uiHandler.removeCallbacks(runnable);
    }
}
