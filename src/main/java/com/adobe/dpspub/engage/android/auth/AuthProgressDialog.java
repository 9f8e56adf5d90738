package com.adobe.dpspub.engage.android.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.adobe.dpspub.engage.android.R;

/**
 * An AuthProgressDialog simply provides an indication of work, reminding the user that logging in does take some time to complete.
 */
public class AuthProgressDialog extends DialogFragment {

    private AuthenticationFragment _fragment = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage(getResources().getString(R.string.viewer_message_signing_in));
        progress.setIndeterminate(true);
        progress.setCancelable(true);

        return progress;
    }

    /**
     * Cancelling, which setCancelable(true) allows, stops listening for the sign-in result and
     * clears the fragment's showing flag. setAuthFragment must have been called first.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
         _fragment.cleanupAfterDialog();
    }

    public void setAuthFragment(AuthenticationFragment fragment) {
        _fragment = fragment;
    }
}
