/*
 * Turns Android activity lifecycle callbacks into signals. The constructor registers an inner
 * listener with the application and creates one signal per callback. For the create and save-state
 * callbacks, the listener dispatches an ActivityBundle that pairs the activity with its Bundle.
 * Every other callback dispatches the activity alone. The class is scoped as a singleton and
 * exposes getters for the resumed, post-resumed, paused and destroyed signals.
 */
package com.adobe.dpspub.engage.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService
{
	private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
	private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
	private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;
	
	@Inject
	public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory)
	{
		// Registration happens here, so the service sees only callbacks that occur after it is
		// first constructed.
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());
		
		_activityCreatedSignal = signalFactory.createSignal();
		_activityStartedSignal = signalFactory.createSignal();
		_activityResumedSignal = signalFactory.createSignal();
		_activityPostResumedSignal = signalFactory.createSignal();
		_activityPausedSignal = signalFactory.createSignal();
		_activityStoppedSignal = signalFactory.createSignal();
		_activitySaveInstanceStateSignal = signalFactory.createSignal();
		_activityDestroyedSignal = signalFactory.createSignal();
	}
	
	/**
	 * Pairs an activity with the Bundle from its callback; in onActivityCreated the bundle is null
	 * when there is no saved state to restore.
	 */
	public static class ActivityBundle
	{
		public final Activity activity;
		public final Bundle bundle;
		
		public ActivityBundle(Activity activity, Bundle bundle)
		{
			this.activity = activity;
			this.bundle = bundle;
		}
	}
	
	private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks
	{
		public ActivityLifecycleCallbackListener()
		{
		}
		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
			_activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
		}
		
		@Override
		public void onActivityStarted(Activity activity)
		{
			_activityStartedSignal.dispatch(activity);
		}
		
		@Override
		public void onActivityResumed(Activity activity)
		{
			_activityResumedSignal.dispatch(activity);
			// The post-resumed signal is dispatched only after the resumed signal's dispatch call
			// returns, for the same activity.
			_activityPostResumedSignal.dispatch(activity);
		}
		
		@Override
		public void onActivityPaused(Activity activity)
		{
			_activityPausedSignal.dispatch(activity);
		}
		
		@Override
		public void onActivityStopped(Activity activity)
		{
			_activityStoppedSignal.dispatch(activity);
		}
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{
			// outState is the Bundle Android keeps for the activity, so listeners can write state
			// into it here.
			_activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
		}
		
		@Override
		public void onActivityDestroyed(Activity activity)
		{
			_activityDestroyedSignal.dispatch(activity);
		}
	}
	
	public Signal<Activity> getActivityResumedSignal()
	{
		return _activityResumedSignal;
	}

	public Signal<Activity> getActivityPostResumedSignal()
	{
		return _activityPostResumedSignal;
	}

	public Signal<Activity> getActivityPausedSignal()
	{
		return _activityPausedSignal;
	}

	public Signal<Activity> getActivityDestroyedSignal()
	{
		return _activityDestroyedSignal;
	}
}
