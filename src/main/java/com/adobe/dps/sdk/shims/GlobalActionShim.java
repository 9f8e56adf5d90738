package com.adobe.dps.sdk.shims;

import android.content.Intent;
import android.os.Bundle;

import com.adobe.dps.sdk.IBindingListener;
import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.folioview.FolioActivity;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.LibraryUpdate;
import com.adobe.dpspub.engage.android.library.operation.SignIn;
import com.adobe.dpspub.engage.android.library.operation.SignOut;
import com.adobe.dpspub.engage.android.library.settings.SettingsActivity;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.Version;

/**
 * Shim for viewer-wide actions that have no remote object of their own. Every method except action
 * reports SUCCESS false.
 */
public class GlobalActionShim implements SdkShim<Void>
{
    private final SettingsService _settingsService;
    private ViewerSdkService.SdkBinder _binder;
    private LibraryModel _libraryModel;
    /**
     * Holds the deferred sign-in handler while it waits on the current operation. The handler
     * clears this field once it has run.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Signal.Handler _chainedSignInHandler;


    public static String getName()
    {
        return "Global";
    }


    public GlobalActionShim(ViewerSdkService.SdkBinder binder, LibraryModel libraryModel, SettingsService settingsService)
    {
        _libraryModel = libraryModel;
        _settingsService = settingsService;
        _binder = binder;
    }


    public Bundle query(Bundle queryArguments)
    {
        // No query is valid on the global action shim
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }


    public Bundle bind(String id, IBindingListener listener)
    {
        // This class is not bindable, so this function is unsupported
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }


    public Bundle unbind(String id, IBindingListener listener)
    {
        // This class is not bindable, so this function is unsupported
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }


    /**
     * Every reply carries SUCCESS, and RESULT is added only where there is something to return. An
     * unknown action name gives SUCCESS false. actionName must not be null, since it is compared
     * with equals.
     */
    public Bundle action(String id, String actionName, Bundle actionArguments)
    {
        // These are applied globally, but could be mapped to any of the object types that correspond to shims
        Bundle b = new Bundle();
        if (actionName.equals("updateLibrary"))
        {
            LibraryUpdate update;
            // An update that is already running is reused instead of asking the model for another,
            // so repeated calls return the same operation.
            if (_libraryModel.getCurrentStateChangingOperation() instanceof LibraryUpdate)
            {
                // TODO: Add support for update parameters
                update = (LibraryUpdate) _libraryModel.getCurrentStateChangingOperation();
            }
            else
            {
                update = _libraryModel.update();
            }

            // update() can yield null, and that is reported as SUCCESS false.
            if (update != null)
            {
                // The client needs to get the updated status of the operation, so serialize and return
                LibraryUpdateShim libraryUpdateShim = (LibraryUpdateShim)_binder.getShim(LibraryUpdateShim.getName());

                b.putBoolean("SUCCESS", true);
                b.putBundle("RESULT", libraryUpdateShim.objectToBundle(update));
            }
            else
            {
                b.putBoolean("SUCCESS", false);
            }
        }
        else if (actionName.equals("signIn"))
        {
            if (!_libraryModel.isSignedIn())
            {
                // TODO: Add support for providing entitlement token directly instead of credentials
                final String username = actionArguments.getString("USERNAME");
                // actionArguments must be non-null here. Missing USERNAME or PASSWORD keys pass
                // null credentials on to signIn.
                final String password = actionArguments.getString("PASSWORD");

                SignIn signIn = _libraryModel.signIn(username, password);
                if (signIn == null)
                {
                    // We didn't get the operation
                    // The library model is in the middle of some other state changing operation
                    // Chain up sign in to the end of the current operation
                    // NOTE: This isn't perfect, we should do better, but this should work okay at present
                    //       The current operation will complete, notify its binders, and THEN we will kick in
                    //       This is okay
                    _chainedSignInHandler = new Signal.Handler() {
                        @Override
                        public void onDispatch(Object data)
                        {
                            // We've been triggered, so previous state change is complete and invalid
                            // Go ahead and sign in, this should do the right thing
                            _libraryModel.signIn(username, password);
                            _chainedSignInHandler = null;
                        }
                    };
                    // This relies on a current operation existing whenever signIn returned null.
                    // addOnce makes the retry run a single time, when that operation is removed.
                    // The retried SignIn is not serialized or returned to this caller.
                    _libraryModel.getCurrentStateChangingOperation().getRemovedSignal().addOnce(_chainedSignInHandler);
                }

                SignInShim signInShim = (SignInShim) _binder.getShim(SignInShim.getName());

                // SUCCESS is true for both immediate and deferred sign-in; only the immediate case
                // carries RESULT.
                b.putBoolean("SUCCESS", true);
                // A chained sign in has no operation yet to serialize
                if (signIn != null)
                {
                    b.putBundle("RESULT", signInShim.objectToBundle(signIn));
                }
            }
            else
            {
                b.putBoolean("SUCCESS", false);
            }
        }
        else if (actionName.equals("signOut"))
        {
            if (_libraryModel.isSignedIn())
            {
                SignOut signOut = _libraryModel.signOut();

                SignOutShim signOutShim = (SignOutShim)_binder.getShim(SignOutShim.getName());

                b.putBoolean("SUCCESS", true);
                b.putBundle("RESULT", signOutShim.objectToBundle(signOut));
            }
            else
            {
                b.putBoolean("SUCCESS", false);
            }
        }
        else if (actionName.equals("isAuthenticated"))
        {
            // Here SUCCESS carries the answer itself, not whether an action ran.
            b.putBoolean("SUCCESS", _libraryModel.isSignedIn());
        }
        else if (actionName.equals("openFolio"))
        {
            Folio folio = null;
            if(actionArguments != null){
                FolioShim folioShim = (FolioShim) _binder.getShim(FolioShim.getName());
                folio = folioShim.bundleToObject(actionArguments);
            }
            else{
                b.putBoolean("SUCCESS", false);
            }

            // Missing arguments, an unresolvable folio and a non-viewable folio all end as SUCCESS
            // false.
            if (folio != null && folio.isViewable())
            {
                Intent intent = new Intent(_binder.getService(), FolioActivity.class);
                intent.putExtra("folioId", folio.getId());
                // NEW_TASK is required to start an activity from a Service context. CLEAR_TASK
                // clears the existing task before the activity starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                _binder.getService().startActivity(intent);

                b.putBoolean("SUCCESS", true);
            }
            else
            {
                b.putBoolean("SUCCESS", false);
            }
        }
        else if (actionName.equals("settingService")){
            // actionArguments must be non-null, and a missing settingServiceProperties value makes
            // key null, so equals throws.
            String key = actionArguments.getString("settingServiceProperties");

            if(key.equals("ForgotPasswordUrl")){
                final Bundle forgotPasswordUrlBundle = new Bundle();
                // The value is read from the SignInUi settings path and returned under the same
                // name the client asked for.
                String url = _settingsService.getString("SignInUi/ForgotPasswordUrl");
                forgotPasswordUrlBundle.putString("ForgotPasswordUrl", url);
                b.putBundle("RESULT", forgotPasswordUrlBundle);
                b.putBoolean("SUCCESS", true);
            }
            else if(key.equals("CreateAccountUrl")){
                final Bundle createAccountUrlBundle = new Bundle();
                String url = _settingsService.getString("SignInUi/CreateAccountUrl");
                createAccountUrlBundle.putString("CreateAccountUrl", url);
                b.putBundle("RESULT", createAccountUrlBundle);
                b.putBoolean("SUCCESS", true);
            }
            else{
                b.putBoolean("SUCCESS", false);
            }
        }
        else if (actionName.equals("displaySettingsDialog"))
        {
            // Bring up settings
            Intent intent = new Intent(_binder.getService(), SettingsActivity.class);
            // Same flag rule as openFolio, because the context is the service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            _binder.getService().startActivity(intent);

            b.putBoolean("SUCCESS", true);
        }
        else if (actionName.equals("getViewerVersion"))
        {
            Bundle requestBundle = new Bundle();

            // The version goes out as three ints, e.g. 4.2.7 gives major 4, minor 2, revision 7.
            Version version = MainApplication.VIEWER_VERSION;
            requestBundle.putInt("major", version.getMajor());
            requestBundle.putInt("minor", version.getMinor());
            requestBundle.putInt("revision", version.getRevision());

            b.putBundle("RESULT", requestBundle);
            b.putBoolean("SUCCESS", true);
        }
        else
        {
            b.putBoolean("SUCCESS", false);
        }
        return b;
    }


    public Bundle objectToBundle(Void object)
    {
        // This class is not serializable, so this function is unsupported
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }
}
