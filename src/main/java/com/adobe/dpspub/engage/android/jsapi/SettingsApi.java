/*
 * Native side of the JavaScript settings service. It reports the analytics tracking state to the
 * page at init, and opens the settings screen when the page calls displaySettingsDialog. It also
 * pushes later tracking changes to the page. onActivate registers a handler on the tracker's
 * enabled signal; each dispatch goes out through the base class's sendUpdate under the analytics
 * key.
 */
package com.adobe.dpspub.engage.android.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.settings.SettingsActivity;
import com.adobe.dpspub.engage.android.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService
{
	private TrackerService _trackerService;
	private Signal.Handler<Boolean> _changeHandler = null;
	
	@Inject
	public SettingsApi(TrackerService trackerService) 
	{
		_trackerService = trackerService;
	}
	
	@Override
	public String getName() 
	{
		return "settingsService";
	}

	@Override
	protected JSONObject getInitJson()
	{
		// Produces
		// {"path":"settingsService","update":{"analytics":{"update":{"isEnabled":true,"isSupported":true}}}}
		// when tracking is on. On a JSONException it returns null rather than a partial object.
		JSONObject initJson = null;
		try
		{
			initJson = new JSONObject();
			JSONObject update = new JSONObject();
			initJson.put("path", getName());

			// Analytics property
			JSONObject analytics = new JSONObject();
			analytics.put("isEnabled", _trackerService.getTrackerEnabled());
			// isSupported is always sent as true; only isEnabled depends on the tracker service.
			analytics.put("isSupported", true);
			
			JSONObject analyticsUpdate = new JSONObject();
			analyticsUpdate.put("update", analytics);
			
			update.put("analytics", analyticsUpdate);
			initJson.put("update", update);
			
		}
		catch(JSONException e)
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			initJson = null;
		}

		return initJson;
	}

	@Override
	protected void call(JsApiAction action) 
	{
		try 
		{
			// getString throws JSONException when data has no method key, which lands in the catch
			// below. Any other method name only logs a warning.
			if(action.data.getString("method").equals("displaySettingsDialog"))
			{
				Activity mainActivity = MainApplication.getCurrentActivity();
				Intent intent = new Intent(mainActivity, SettingsActivity.class);
				// REORDER_TO_FRONT brings an already running settings activity forward instead of
				// stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mainActivity.startActivityForResult(intent, 0);
			}
			else
			{
				DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
			}
		} 
		catch (JSONException e) 
		{				
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
		}
	}

	@Override
	public JSONObject onActivate() 
	{
		// Setup update handler(s)
		_changeHandler = new Signal.Handler<Boolean>() 
		{
			@Override
			public void onDispatch(Boolean trackerEnabled) 
			{
				JSONObject update = new JSONObject();
				JSONObject update2 = new JSONObject();
				try 
				{
					update.put("path", getName());

					// A later update carries only isEnabled, while the init JSON also sends
					// isSupported.
					update2.put("isEnabled", trackerEnabled);
					update.put("update", update2);
					sendUpdate(update, "analytics");
				} 
				catch (JSONException e) 
				{
					DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
				}
				
			}
		};
	
		// Each onActivate call adds a new handler to the signal and overwrites _changeHandler with
		// it.
		_trackerService.getTrackerEnabledSignal().add(_changeHandler);
		
		return super.onActivate();
	}	
}
