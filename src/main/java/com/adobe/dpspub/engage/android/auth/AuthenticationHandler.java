/*
 * Runs the sign-in flow for an AuthenticationFragment. handleAuthentication checks the inputs,
 * shows progress, subscribes to the LibraryModel change signal, then calls the ISignInHandler.
 * When the model's current state-changing operation becomes a SignIn, the handler subscribes once
 * to that operation's work-done signal. Completion is moved to the UI thread, where
 * respondToAuthentication closes progress, then dismisses the fragment on success or shows an
 * error, and detaches. Every attach needs a matching detach, which removes both subscriptions; the
 * fragment calls them around pause and resume.
 */
package com.adobe.dpspub.engage.android.auth;

import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.SignIn;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.signal.Signal;

import java.util.List;

/**
 * The AuthenticationHandler encapsulates the sign-in experience.
 * A {@link AuthenticationFragment} uses this class to handle the UI work for signing in,
 * while AuthenticationHandler performs the actual sign-in work using a configured implementation of {@code ISignInHandler}.
 *
 * @see ISignInHandler
 * @see Signal
 */
public class AuthenticationHandler {

    private final AuthenticationFragment _authFragment;
    private final LibraryModel _libraryModel;
    private final ISignInHandler _signInHandler;

    protected AuthenticationHandler(AuthenticationFragment authFragment, LibraryModel libraryModel, ISignInHandler applicationHandler) {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
        // Only the fragment is checked; the model and sign-in handler are stored as given.
        if (authFragment == null) {
            throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
        }

        _authFragment = authFragment;
        _libraryModel = libraryModel;
        _signInHandler = applicationHandler;
    }

    public void handleAuthentication() {
        _authFragment.clearError();
        // Clearing first empties the error view so a new error can show. The && chain stops at the
        // first failed check, so at most one validation error appears per attempt.
        if (_authFragment.validateNetwork() && _authFragment.validateAuthIdInput() && _authFragment.validatePasswordInput()) {
            _authFragment.showProgressDialog();
            // Subscribing before signIn means a change to the current operation raised during that
            // call is not missed.
            attach();
            _signInHandler.signIn(_authFragment.getAuthId(), _authFragment.getPassword());
        }
    }

    public void attach() {
        _libraryModel.getChangedSignal().add(_changeHandler);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
    }

    public void detach() {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
        _libraryModel.getChangedSignal().remove(_changeHandler);
        Operation currentStateChangingOperation = _libraryModel.getCurrentStateChangingOperation();

        // The work-done subscription exists only on a SignIn operation, so other operation types
        // need nothing removed.
        if (currentStateChangingOperation instanceof SignIn) {
            ((SignIn)currentStateChangingOperation).getWorkDoneSignal().remove(_signInDoneHandler);
        }
    }

    public void respondToAuthentication(Throwable exception) {
        _authFragment.dismissDialog();

        // A signed-in model dismisses the whole fragment whatever the exception; otherwise a
        // temporary ViewerException shows the no-connection message, and any other throwable,
        // including null, shows sign-in failed.
        if (_libraryModel.isSignedIn()) {
            _authFragment.dismiss();
        } else {
            if (exception instanceof ViewerException && ((ViewerException)exception).temporary) {
                _authFragment.showTransientError(_authFragment.getResources().getString(R.string.viewer_error_no_server_connection));
            } else {
                _authFragment.showTransientError(_authFragment.getResources().getString(R.string.viewer_error_sign_in_failed));
            }
        }

        detach();
    }

    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changeList) {
            for (PropertyChange<LibraryModel> change : changeList) {
                // Only a change of the current operation matters; addOnce makes the done handler
                // fire a single time for that SignIn.
                if (change.getPropertyName().equals("currentStateChangingOperation")) {
                    Operation latestOp = _libraryModel.getCurrentStateChangingOperation();
                    if (latestOp instanceof SignIn) {
                        ((SignIn)latestOp).getWorkDoneSignal().addOnce(_signInDoneHandler);
                    }
                }
            }
        }
    };

    private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> operation) {
            final Throwable throwable = operation.getThrowable();
            // The done signal may fire off the UI thread, so the response, which touches views and
            // fragments, is posted to the activity's UI thread.
            _authFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    respondToAuthentication(throwable);
                }
            });
        }
    };
}
