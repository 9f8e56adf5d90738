/*
 * Controls the heads-up display, meaning the activity's action bar together with the decor view's
 * fullscreen system UI flags. showHud shows the bar and schedules HudTimerTask on the content
 * view, so the HUD hides itself again after 3000 ms. hideHud hides it and cancels any pending
 * task. The activity is held only weakly, so every method first checks that it is still alive.
 */
package com.adobe.dpspub.engage.android.folioview.controller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.library.model.Marketplace;
import com.adobe.dpspub.engage.android.model.Folio;

import java.lang.ref.WeakReference;

/**
 * Controller responsible for managing the HUD (head up display) view. Since in this
 * implementation, the HUD is part of the Android Action Bar, basically this class is a wrapper
 * that calls into the appropriate methods to manage the view's abstracted to standardize the calls
 * so there's one place to look for changes to the "HUD".
 *
 */
public class HudViewController
{
	/**
	 * Weak, so this controller does not keep the activity from being collected.
	 */
	private final WeakReference<Activity> _activity;
	private final SettingsService _settingsService;

	/**
	 * Throws NullPointerException on a null activity, so _activity always points to a reference
	 * object, even if that reference may later clear.
	 */
	HudViewController(final Activity context, final SettingsService settingsService)
	{
		if (context != null)
		{
			_activity = new WeakReference<Activity>(context);
			_settingsService = settingsService;
		} else throw new NullPointerException("Expected a non-null activity!");
	}

	public void initWithFolio(final Folio folio)
	{
		final Activity activity = _activity.get();
		if (activity != null)
		{
			// Android only accepts window feature requests before the activity's content is set,
			// so this must run early in the activity's setup.
			activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
			final ActionBar bar = activity.getActionBar();
			// The up affordance is turned on for every marketplace except SAMSUNG.
			if(_settingsService.getMarketplace() != Marketplace.SAMSUNG) {
				bar.setDisplayHomeAsUpEnabled(true);
			}
			bar.setTitle(folio.getMagazineTitle());
			bar.setSubtitle(folio.getFolioNumber());
		}
	}

	private Runnable _hudTimerTask = null;

	/**
	 * Cancels any pending task first, so at most one auto-hide is queued and each call restarts
	 * the 3000 ms countdown.
	 */
	public synchronized void startHudTimer() {
		stopHudTimer();
		_hudTimerTask = new HudTimerTask(this);
		getContentView().postDelayed(_hudTimerTask, 3000);
	}

	public synchronized void stopHudTimer() {
		if(_hudTimerTask != null) {
		    getContentView().removeCallbacks(_hudTimerTask);
			_hudTimerTask = null;
		}
	}

	@SuppressLint("InlinedApi")
	public void hideHud() {
		final Activity activity = _activity.get();
		if (activity != null) {
			final ActionBar bar = activity.getActionBar();
			bar.hide();
		}
		final View decorView = getContentView();
		if(decorView != null) {
			// The layout-stable and fullscreen system UI flags are applied only above API 15.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_FULLSCREEN);
				// The window's fullscreen flag is added only while the window has focus.
				if(activity.hasWindowFocus()) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
			stopHudTimer();
		}
	}

	@SuppressLint("InlinedApi")
	public void showHud() {
		final Activity activity = _activity.get();
		if (activity != null) {
			final ActionBar bar = activity.getActionBar();
			bar.show();
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		final View decorView = getContentView();
		if(decorView != null) {
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
			// Starting the timer here makes a shown HUD hide itself again after 3000 ms, unless it
			// is shown again or hidden first.
			startHudTimer();
		}
	}

	public boolean hudIsVisible() {
		final Activity activity = _activity.get();
		// Reports false once the activity has been collected.
		return activity != null ? activity.getActionBar().isShowing() : false;
	}

	private View getContentView() {
		final Activity activity = _activity.get();
		// Returns null after the activity is gone; the show and hide methods then skip both the
		// system UI flags and the timer.
		return activity == null?null:activity.findViewById(android.R.id.content);
	}

	/**
	 * Posted task that hides the HUD when its delay ends; it holds the controller strongly until
	 * it runs or is removed.
	 */
	static final class HudTimerTask implements Runnable {
		private final HudViewController _controller;

		HudTimerTask(HudViewController controller) {
			_controller = controller;
		}

		@Override
		public void run() {
			_controller.hideHud();
		}
	}
}
