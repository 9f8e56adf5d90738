package com.adobe.dpspub.engage.android.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;

/**
* A TextWatcher that notifies the AuthenticationFragment
 * to clear any transient error messages when the user types something into the field.
*/
public class ErrorClearingTextWatcher implements TextWatcher
{

    /**
     * viewId is the view ID this watcher reports back, and errorMessage is handed back
     * unchanged each time it clears.
     */
    public ErrorClearingTextWatcher(AuthenticationFragment authFragment, int viewId, String errorMessage)
    {
        _authFragment = authFragment;
        _viewId = viewId;
        _errorText = errorMessage;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _viewId, _errorText);
    }

    /**
     * Runs after every edit for as long as this watcher stays registered, not only after the first
     * edit.
     */
    public void afterTextChanged(Editable s)
    {
        // fired when the user has changed the text in field. this is
        // where we want to clear the transient errors.
        _authFragment.clearTransientError(_viewId, this, _errorText);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _viewId, _errorText);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // unused.
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // unused. when the input changes we have to wait until the field has its final state.
    }

    public String getErrorText()
    {
        return _errorText;
    }

    private String _errorText = null;
    private int _viewId = -1;
    private AuthenticationFragment _authFragment = null;
}
