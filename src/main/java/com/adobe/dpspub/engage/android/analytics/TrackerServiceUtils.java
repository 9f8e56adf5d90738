/*
 * Shows a dialog asking the user to allow usage tracking and stores the answer as a boolean
 * preference under config_usagetracking_enabled_key. It keeps the last dialog, so a second call
 * while that dialog is still showing does nothing.
 */
package com.adobe.dpspub.engage.android.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.utils.AlertUtils;
import com.adobe.dpspub.engage.android.utils.PreferencesService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TrackerServiceUtils {
	protected static String USAGE_TRACKING_PREFERENCES_KEY = "UsageTrackingSetting";
	protected static String USAGE_TRACKING_PREFERENCES_ENABLE_KEY = "Enabled";
	private AlertUtils _alertUtils;
	private PreferencesService _preferenceService;
	private AlertDialog _usagePromptDialog;

	@Inject
	public TrackerServiceUtils(AlertUtils alertUtils,
			PreferencesService preferenceService) {
		_alertUtils = alertUtils;
		_preferenceService = preferenceService;
	}
	
	public void showEnableUsageTrackerPrompt(Activity activity) {
		// Only the latest dialog is checked. A new one is built when none exists or the previous
		// one is no longer showing.
		if(_usagePromptDialog == null || !_usagePromptDialog.isShowing()) {
			AlertDialog.Builder alertBuilder = _alertUtils.createAlertBuilder();
			alertBuilder.setTitle(activity.getResources().getString(R.string.usage_tracking_dialog_title));
			alertBuilder.setMessage(activity.getResources().getString(R.string.usage_tracking_dialog_message));
			// Enable writes true and No writes false. Closing the dialog any other way writes
			// nothing.
			alertBuilder.setPositiveButton(R.string.greetings_enable, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					_preferenceService.setBoolean(R.string.config_usagetracking_enabled_key, true);
				}
			});
			alertBuilder.setNegativeButton(R.string.greetings_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					_preferenceService.setBoolean(R.string.config_usagetracking_enabled_key, false);
				}
			});
			_usagePromptDialog = alertBuilder.show();
			// Applied after show, and from then on a touch outside the dialog no longer dismisses
			// it.
			_usagePromptDialog.setCanceledOnTouchOutside(false);
		}
	}

}
