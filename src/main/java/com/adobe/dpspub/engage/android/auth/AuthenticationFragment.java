/*
 * Shows a sign-in dialog with ID and password fields, checks them, and hands the actual sign-in to
 * an AuthenticationHandler built in onCreateDialog. A single error text view shows one message at
 * a time. A transient error adds an ErrorClearingTextWatcher to an input field, tracked by view ID
 * in _viewsWithTextWatchers. While sign-in runs, an AuthProgressDialog tagged "AuthProgressDialog"
 * is shown and progressDialogShowing is set. That flag and any pending error texts are saved in
 * onSaveInstanceState and read back in onCreateDialog, and onResume then either re-attaches the
 * handler or finishes the sign-in. Injection in onAttach has to come before onCreateDialog, which
 * uses the injected factory and settings.
 */
package com.adobe.dpspub.engage.android.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.OperationState;
import com.adobe.dpspub.engage.android.library.operation.SignIn;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

/**
 * Dialog that lets the user enter credentials and sign in.
 *
 * @see AuthenticationHandler
 * @see ISignInHandler
 */
public class AuthenticationFragment extends DialogFragment {

    /**
     * Injected fields stay null until onAttach runs; they use package access so the binding in
     * this package can assign them directly.
     */
    @Inject
    LibraryModel _libraryModel;
    @Inject
    AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject
    AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    ExternalIntentHandler _externalIntentHandler;

    private View _view = null;
    /**
     * Maps an EditText view ID to the one watcher currently installed on it; the capacity of 2
     * matches the two input fields that can carry watchers.
     */
    private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers = new SparseArray<ErrorClearingTextWatcher>(2);
    /**
     * Set by showProgressDialog or restored from saved state, and reset only by
     * cleanupAfterDialog; it tells onResume and onSaveInstanceState that a sign-in is pending.
     */
    private boolean progressDialogShowing = false;

    /**
     * Built in onCreateDialog; the click, editor, pause and cleanup paths all call it and so
     * assume the dialog has been created.
     */
    private AuthenticationHandler _handler = null;
    /**
     * Installed only by connectWebLink, and only when this setting parses to a URI with a scheme.
     */
    private View.OnClickListener _forgotPasswordListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Open the configured forgot-password page.
            Uri url = Uri.parse(_settingsService.getString("SignInUi/ForgotPasswordUrl"));
            _externalIntentHandler.handleUriWithAnalytics(url, null, OverlayType.APPLICATION);
        }
    };

    private View.OnClickListener _createAccountListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Open the configured create-account page.
            Uri url = Uri.parse(_settingsService.getString("SignInUi/CreateAccountUrl"));
            _externalIntentHandler.handleUriWithAnalytics(url, null, OverlayType.APPLICATION);
        }
    };

    private View.OnClickListener _signInButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            _handler.handleAuthentication();
        }
    };

    /**
     * Fires on the IME Done action or on an Enter key event; event is null for plain IME actions,
     * which is why it is checked before reading the key code. Returning false leaves the action
     * unconsumed, so the default handling still runs.
     */
    private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                _handler.handleAuthentication();
            }
            return false;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // Injection happens right after attaching, so every @Inject field is filled before
        // onCreateDialog; the cast requires the host's application context to be a
        // MainApplication.
        super.onAttach(activity);
        ((MainApplication)(activity.getApplicationContext())).
                getApplicationGraph().
                inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getResources().getString(R.string.viewer_title_sign_in));
        alert.setIcon(R.drawable.viewer_icon_dialog);

        // The handler receives null when the hosting activity does not implement ISignInHandler.
        ISignInHandler applicationHandler = getActivity() instanceof ISignInHandler ?
                ((ISignInHandler)getActivity()) : null;
        // A fresh handler is made each time the dialog is created, so after recreation the old
        // handler is no longer used by this fragment.
        _handler = _authenticationHandlerFactory.createAuthenticationHandler(this, applicationHandler);
        // Inflated with no parent because the AlertDialog builder supplies the container through
        // setView.
        _view = getActivity().getLayoutInflater().inflate(R.layout.viewer_auth_dialog_layout, null);

        Button signInButton = (Button)_view.findViewById(R.id.auth_button);
        signInButton.setOnClickListener(_signInButtonClickListener);

        EditText passwordField = (EditText)_view.findViewById(R.id.auth_password_input);
        passwordField.setOnEditorActionListener(_doneButtonHandler);

        // Each link view is hidden unless its setting holds a parseable URI with a scheme.
        connectWebLink(R.id.auth_forgot_password_link, "SignInUi/ForgotPasswordUrl", _forgotPasswordListener);
        connectWebLink(R.id.auth_create_account_link, "SignInUi/CreateAccountUrl", _createAccountListener);

        // On recreation, saved error texts put watchers back on their fields, and the progress
        // flag is restored so onResume can reconnect to the pending sign-in.
        if (savedInstanceState != null) {
            restoreTextWatchers(savedInstanceState);
            if (savedInstanceState.getBoolean("progressDialogShowing")) {
                progressDialogShowing = true;
            }
        }

        alert.setView(_view);

        Dialog dialog = alert.create();
        // Panning keeps the focused field visible when the soft keyboard opens, instead of
        // resizing the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The network is checked on every resume, so the network error appears or goes away as
        // connectivity changes while the dialog is in the background.
        validateNetwork();

        EditText authIdField = (EditText)_view.findViewById(R.id.auth_id_input);
        // Fields are checked when they lose focus; a View holds a single focus listener, so
        // setting it again on each resume replaces the earlier one.
        View.OnFocusChangeListener authIdFocusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                   validateAuthIdInput();
                }
            }
        };
        authIdField.setOnFocusChangeListener(authIdFocusListener);

        EditText passwordInput = (EditText)_view.findViewById(R.id.auth_password_input);
        View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) {
                    validatePasswordInput();
                }
            }
        };
        passwordInput.setOnFocusChangeListener(passwordFocusListener);

        // The progress dialog fragment is found by its tag after recreation, but its link back to
        // this fragment is a plain field, so it is set again here for onCancel.
        if (progressDialogShowing) {
            AuthProgressDialog current = (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");
            current.setAuthFragment(this);

            Operation currentStateChangingOperation = _libraryModel.getCurrentStateChangingOperation();
            // A SignIn that is still current and not FAILED is still running, so the handler only
            // listens again. Anything else means it ended while detached: the progress dialog is
            // dismissed and the result is handled with a null exception. For example, a FAILED
            // sign-in therefore shows the generic sign-in-failed message.
            if (currentStateChangingOperation instanceof SignIn && currentStateChangingOperation.getState() != OperationState.FAILED) {
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");
                _handler.attach();
            } else {
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");
                dismissDialog();
                _handler.respondToAuthentication(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each pending error text is stored under the decimal string of its view ID, the same key
        // restoreTextWatcher reads.
        for (int i=0; i<_viewsWithTextWatchers.size(); i++) {
            int key = _viewsWithTextWatchers.keyAt(i);
            ErrorClearingTextWatcher tw = _viewsWithTextWatchers.get(key);
            String errorMsg = tw.getErrorText();
            outState.putString(Integer.toString(key), errorMsg);
        }
        // The key is written only when true; an absent key reads as false in onCreateDialog.
        if (progressDialogShowing) {
            outState.putBoolean("progressDialogShowing", true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing on pause keeps model signals from reaching a paused fragment; onResume
        // subscribes again only while a sign-in is pending.
        _handler.detach();
    }

    //=============================== Getters and Setters ===============================

    public String getAuthId() {
        // Reads the field's current text on each call, so _view must already exist.
        EditText authIdView = (EditText)_view.findViewById(R.id.auth_id_input);
        return authIdView.getText().toString();
    }

    public String getPassword() {
        EditText passwordView = (EditText)_view.findViewById(R.id.auth_password_input);
        return passwordView.getText().toString();
    }

    /**
     * Writes only into an empty error view, so the first error shown wins until it is cleared. The
     * return value tells callers whether to add watchers: if a network error is showing and the ID
     * is then found empty, the ID error is not shown and no watcher is added.
     */
    public boolean showError(String errorString) {
        TextView errorView = (TextView)_view.findViewById(R.id.auth_error_text);
        boolean shouldShowMessage = errorView.getText() == null || errorView.getText().length() < 1;
        if (shouldShowMessage) {
            errorView.setText(errorString);
            return true;
        }

        return false;
    }

    /**
     * Clears only when the view still shows this exact message, so a watcher tied to an older
     * error cannot wipe a newer one.
     */
    public boolean clearError(String errorString) {
        TextView errorView = (TextView)_view.findViewById(R.id.auth_error_text);
        if (errorView.getText() != null && errorView.getText().equals(errorString)) {
            errorView.setText("");
            return true;
        }
        return false;
    }

    /**
     * Clears any showing error and drops every watcher. Each removal is posted to run later, while
     * the map is emptied right away.
     */
    public boolean clearError() {
        TextView errorView = (TextView)_view.findViewById(R.id.auth_error_text);
        if (errorView.getText() != null && errorView.getText().length() > 0) {
            errorView.setText("");

            for (int i=0; i<_viewsWithTextWatchers.size(); i++) {
                int key = _viewsWithTextWatchers.keyAt(i);
                ErrorClearingTextWatcher tw = _viewsWithTextWatchers.get(key);
                removeTextWatcher(key, tw);
            }
            _viewsWithTextWatchers.clear();

            return true;
        }
        return false;
    }

    //=============================== Validation ===============================

    public void showTransientError(String s) {
        // Watches both fields, so editing either one can clear an error that is not specific to
        // one field.
        if (showError(s)) {
            addClearingTextWatcher(R.id.auth_id_input, s);
            addClearingTextWatcher(R.id.auth_password_input, s);
        }
    }

    public void showTransientError(String s, int viewId) {
        if (showError(s)) {
            addClearingTextWatcher(viewId, s);
        }
    }

    /**
     * Drops the watcher for viewId only when its message was the one still showing; otherwise the
     * watcher is left in place.
     */
    public void clearTransientError(int viewId, ErrorClearingTextWatcher textWatcher, String message) {
        if (clearError(message)) {
            _viewsWithTextWatchers.delete(viewId);
            removeTextWatcher(viewId, textWatcher);
        }
    }

    public boolean validateAuthIdInput() {
        // Verifies that the Auth ID field contains user-entered text.
        EditText authIdField = (EditText)_view.findViewById(R.id.auth_id_input);
        // The text is never null here, so only an empty field counts as invalid.
        boolean authIdValid = !Strings.isNullOrEmpty(authIdField.getText().toString());
        if (!authIdValid) {
            showTransientError(getResources().getString(R.string.viewer_error_auth_id), R.id.auth_id_input);
        }
        return  authIdValid;
    }

    public boolean validatePasswordInput() {
        // Verifies that the password field contains user-entered text.
        String password = getPassword();
        // Same rule as the ID check: null or zero-length text is invalid.
        boolean passwordValid = password == null || password.length() <= 0 ? false : true;
        if (!passwordValid) {
            showTransientError(getResources().getString(R.string.viewer_error_password), R.id.auth_password_input);
        }
        return passwordValid;
    }

    public boolean validateNetwork() {
        // Ensures that a network connection is available before proceeding.
        String errorStr = getResources().getString(R.string.viewer_error_network);
        boolean networkValid = _networkUtils.isOnline();

        if (!networkValid) {
            // Either call may do nothing: showError keeps an error already on screen, and
            // clearError removes only this network message.
            showError(errorStr);
        } else {
            clearError(errorStr);
        }
        return networkValid;
    }

    /**
     * Shows a spinner so the user knows the app is doing work.
     */
    public void showProgressDialog() {
        // Create and open a dialog, including a spinner, to inform the user that work is in progress.
        AuthProgressDialog progressDialog = _authProgressDialogFactory.createAuthProgressDialog();
        // Linking back lets cancelling the progress dialog call cleanupAfterDialog on this
        // fragment.
        progressDialog.setAuthFragment(this);
        // This tag is the one dismissDialog and onResume use to find the dialog again.
        progressDialog.show(getFragmentManager(), "AuthProgressDialog");
        progressDialogShowing = true;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", progressDialog.toString());
    }

    public void dismissDialog() {
        // Does nothing beyond a log entry if no dialog is found, and cleans up in both cases, so
        // the flag is reset even when the dialog is already gone.
        AuthProgressDialog progressDialog = (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        else{
            DpsLog.i(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
        }

        cleanupAfterDialog();
    }

    public void cleanupAfterDialog() {
        // Reached from dismissDialog and from AuthProgressDialog.onCancel; detaching stops further
        // sign-in callbacks, and resetting the flag keeps onResume and onSaveInstanceState from
        // treating a sign-in as pending.
        _handler.detach();
        progressDialogShowing = false;
    }

    //=============================== TextWatcher ===============================

    private void restoreTextWatchers(Bundle bundle) {
        restoreTextWatcher(bundle, R.id.auth_id_input);
        restoreTextWatcher(bundle, R.id.auth_password_input);
    }

    /**
     * A null string means no error was saved for that field, so it gets no watcher.
     */
    private void restoreTextWatcher(Bundle bundle, int resId) {
        String errorText;
        errorText = bundle.getString(Integer.toString(resId));
        if (errorText != null) {
            addClearingTextWatcher(resId, errorText);
        }
    }

    private void addClearingTextWatcher(int resId, String errorString) {
        EditText editText = (EditText)_view.findViewById(resId);
        addClearingTextWatcherToView(editText, errorString);
    }

    private void addClearingTextWatcherToView(EditText view, String errorString) {
        // The new watcher is added first and any older watcher for the same view is then removed;
        // because that removal is posted, both stay on the field until the posted task runs.
        ErrorClearingTextWatcher tw = new ErrorClearingTextWatcher(this, view.getId(), errorString);
        view.addTextChangedListener(tw);
        ErrorClearingTextWatcher existingTw = _viewsWithTextWatchers.get(view.getId());
        if (existingTw != null) {
            removeTextWatcher(view.getId(), existingTw);
            DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", view.getId(), errorString);
        }

        _viewsWithTextWatchers.put(view.getId(), tw);
    }

    private void removeTextWatcher(int editTextId, ErrorClearingTextWatcher textWatcher) {
        final EditText foundView = (EditText)_view.findViewById(editTextId);

        // Removal is put on the view's message queue instead of happening at once, so the watcher
        // stays registered until that task runs.
        foundView.post(new Runnable() {
            @Override
            public void run() {
                foundView.removeTextChangedListener(textWatcher);
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId, textWatcher.getErrorText());
            }
        });
    }

    /**
     * Hides the link view when the setting is null, cannot be parsed, or has no scheme; otherwise
     * clicking it runs the listener.
     */
    private void connectWebLink(int viewId, String linkSettingName, View.OnClickListener listener) {
        TextView textView = (TextView)_view.findViewById(viewId);
        String webLink = _settingsService.getString(linkSettingName);
        if (webLink != null) {
            URI uri = null;
            try {
                uri = UriUtils.stringToJavaUri(webLink);
            } catch (URISyntaxException e) {
                // A parse failure is only logged, which leaves uri null so the link is hidden.
                DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "unable to parse a valid URL from the text in the configuration file: %s", webLink);
            }
            if (uri == null || uri.getScheme() == null) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setOnClickListener(listener);
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
