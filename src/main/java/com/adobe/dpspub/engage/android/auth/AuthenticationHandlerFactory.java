package com.adobe.dpspub.engage.android.auth;

import com.adobe.dpspub.engage.android.library.model.LibraryModel;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The factory to create AuthenticationHandler instances as needed. The constructor of
 * AuthenticationHandler has a reference to an ISignInHandler instance and this is what provides
 * the connection to the DPS support for authentication.
 */
@Singleton
public class AuthenticationHandlerFactory
{
	
	@Inject
	public AuthenticationHandlerFactory()
	{
	}
	
	public AuthenticationHandler createAuthenticationHandler(AuthenticationFragment authenticationFragment, ISignInHandler signInHandler)
	{
		// _libraryModel is set by field injection after the constructor runs, so this must not be
		// called on an instance that has not been injected.
		return new AuthenticationHandler(authenticationFragment, _libraryModel, signInHandler);
	}
	
	@Inject
	LibraryModel _libraryModel;
}
