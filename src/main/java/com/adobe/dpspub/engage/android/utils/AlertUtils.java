package com.adobe.dpspub.engage.android.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils
{
	@Inject
	PreferencesService _preferencesService;

	@Inject
	NetworkUtils _networkUtils;

	@Inject
	ThreadUtils _threadUtils;

	@Inject
	public AlertUtils()
	{
	}

	/**
	 * A dialog needs an activity context. With no current activity this logs and returns null.
	 */
	public AlertDialog.Builder createAlertBuilder()
	{
		if (MainApplication.getCurrentActivity() != null)
			return new AlertDialog.Builder(MainApplication.getCurrentActivity());
		else{
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
			return null;
		}
	}

	/**
	 * Warns the user if they are about to initiate a metered download and gives them one of 3 choices; proceed download this book, and allow all metered downloads,
	 * or cancel the download. Cancelling the download runs the given negativeRunnable (if provided). If a metered download is not in progress then the positiveRunnable
	 * will be run now.
	 */
	public void warnUserIfMeteredConnectionBeforeDownload(final Runnable positiveRunnable, final Runnable negativeRunnable)
	{
		// When the stored flag is already true or the network is not metered, no dialog is shown
		// and positiveRunnable runs at once on the calling thread.
		if ( !_preferencesService.getBoolean( R.string.library_preferences_key_download_on_metered, false) && _networkUtils.isNetworkMetered())
		{
			// The dialog is built and shown on the UI thread, so the runnables run there when a
			// button is clicked.
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog.Builder alertBuilder = createAlertBuilder();
					alertBuilder.setTitle(R.string.meteredConnectionTitle);
					alertBuilder.setMessage(R.string.meteredConnectionText);
					// Not cancelable, so the dialog closes only through one of the three buttons,
					// and exactly one outcome runs.
					alertBuilder.setCancelable(false);

					alertBuilder.setPositiveButton( R.string.alert_button_yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							positiveRunnable.run();
							dialog.dismiss();
						}
					});

					alertBuilder.setNeutralButton(R.string.meteredConnectionAlwaysText, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Storing the flag makes later calls skip the dialog and proceed
							// directly.
							_preferencesService.setBoolean( R.string.library_preferences_key_download_on_metered, true);
							positiveRunnable.run();
							dialog.dismiss();
						}
					});

					alertBuilder.setNegativeButton(R.string.alert_button_no, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// negativeRunnable may be null. positiveRunnable is never checked and
							// is required.
							if ( negativeRunnable != null )
								negativeRunnable.run();
							dialog.dismiss();
						}
					});

					alertBuilder.show();
				}
			});
		}
		else {
			positiveRunnable.run();
		}
	}


}
