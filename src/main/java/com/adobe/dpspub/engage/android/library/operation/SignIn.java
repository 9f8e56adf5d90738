/*
 * Operation that, when run, passes the username, password and token given at construction to the
 * injected authentication provider. It is cancelable, and the library model becomes its owner once
 * injection has happened.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;

import javax.inject.Inject;

/**
 * Watch for it, this signs in...
 */
public class SignIn extends Operation<Void> {

    @Inject AuthenticationProvider _authenticationProvider;
    @Inject LibraryModel _libraryModel;
    private String _username;
    private String _password;
    private String _token;

    /**
     * Constructor.
     *
     * @param username
     * @param password
     * @param token
     */
    protected SignIn(String username, String password, String token) {
        super(true);
        _username = username;
        _password = password;
        _token = token;
        // Marks the sign-in as cancelable.
        _isCancelable = true;

    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The library model is an injected field, so the owner can only be set after injection,
        // here rather than in the constructor.
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        // Any exception thrown by authenticate is passed on out of doWork.
        _authenticationProvider.authenticate(_username, _password, _token);
    }
}
