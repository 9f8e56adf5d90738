/*
 * Exposes the sign-in state to JavaScript and lets the page ask for the native sign-in screen.
 * getInitJson reports the current state when the bridge starts the service. onActivate then
 * subscribes to the provider's authentication signal, and also to its token signal when the
 * provider is an EntitlementService; each dispatch pushes a fresh update through sendUpdate. Every
 * payload is built by getUpdateJson, which reads the token and user name only from an
 * EntitlementService. call handles only "displaySignIn".
 */
package com.adobe.dpspub.engage.android.jsapi;

import android.app.Activity;

import com.adobe.dpspub.engage.android.LibraryActivity;
import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService
{
    private AuthenticationProvider _authenticationProvider;
    /**
     * Both handler fields keep the added handlers referenced by this singleton, and they stay null
     * until onActivate runs.
     */
    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
    private Signal.Handler<String> _tokenChangedHandler = null;

    @Inject
    AuthenticationApi(AuthenticationProvider authenticationProvider)
    {
        _authenticationProvider = authenticationProvider;
    }

    @Override
    public String getName()
    {
        return "authenticationService";
    }

    @Override
    public JSONObject onActivate()
    {
        _authenticationChangedHandler = new Signal.Handler<Boolean>()
        {
            @Override
            public void onDispatch(Boolean value)
            {
                try
                {
                    // A null path makes org.json drop the "path" key, since put with a null value
                    // removes the mapping. The update carries the new state, the user name and the
                    // token.
                    sendUpdate( getUpdateJson( null, value));
                }
                catch (JSONException e)
                {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };

        _authenticationProvider
                .getAuthenticationChangedSignal().add(_authenticationChangedHandler);

        // Token updates exist only for EntitlementService providers, because only that type
        // exposes a token signal here.
        if( _authenticationProvider instanceof EntitlementService )
        {
            _tokenChangedHandler = new Signal.Handler<String>()
            {
                @Override
                public void onDispatch(String token)
                {
                    try
                    {
                        // Passing no auth value leaves out isUserAuthenticated and userName, so
                        // the page receives only the token.
                        sendUpdate( getTokenUpdateJson( null ));
                    }
                    catch (JSONException e)
                    {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                }
            };

            ((EntitlementService)_authenticationProvider)
                    .getTokenChangedChangedSignal().add(_tokenChangedHandler);
        }

        // The handlers are added before the base activation runs, and its result is returned
        // unchanged.
        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson()
    {
        JSONObject json = null;
        try
        {
            Boolean isAuth = _authenticationProvider.isAuthenticated();
            // Unlike the signal updates, this one carries the path "authenticationService", and
            // isAuth is never null here, so all three content keys are present.
            json = getUpdateJson( getName(), isAuth );
        }
        catch( JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action)
    {
        try
        {
            String method = action.data.getString("method");

            // Other method names are ignored without any log.
            if (method.equals("displaySignIn"))
            {
                // A user who is already signed in gets no screen. The request is also dropped when
                // the current activity is not a LibraryActivity, including when it is null.
                if( !_authenticationProvider.isAuthenticated() )
                {
                    // Show the sign-in screen on the UI thread
                    final Activity currentActivity = MainApplication.getCurrentActivity();
                    if (currentActivity instanceof LibraryActivity) {
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                ((LibraryActivity)currentActivity).showAuthentication();
                            }
                        });
                    }
                }
            }
        }
        catch (JSONException e)
        {
            DpsLog.w( DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private JSONObject getTokenUpdateJson( String path ) throws JSONException
    {
        return getUpdateJson(path, null);
    }

    /**
     * For example, an EntitlementService with token "t" and no user name, called with path null
     * and isAuth true, yields {"update":{"isUserAuthenticated":true,"userName":"","token":"t"}}. A
     * provider of any other type always sends token "". A null token or name becomes "", so the
     * content object never holds null.
     */
    private JSONObject getUpdateJson( String path, Boolean isAuth ) throws JSONException
    {

        JSONObject json = new JSONObject();
        JSONObject content = new JSONObject();

        String token = null;
        String userName = null;

        if( _authenticationProvider instanceof EntitlementService)
        {
            token = ((EntitlementService) _authenticationProvider).getToken();
            userName = ((EntitlementService)_authenticationProvider).getUserName();
        }
        json.put( "path", path );

        if( isAuth != null) {
            content.put("isUserAuthenticated", isAuth);
            content.put("userName", userName != null ? userName : "");
        }

        content.put("token", token != null ? token : "");
        json.put( "update", content);

        return json;
    }
}
