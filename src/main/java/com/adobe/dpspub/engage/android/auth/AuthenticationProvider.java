package com.adobe.dpspub.engage.android.auth;

import com.adobe.dpspub.engage.android.signal.Signal;

/**
 * An interface for checking authentication state and signing in.
 */
public interface AuthenticationProvider
{
	/**
	 * Can throw any Exception, so callers must handle failure paths other than a false return.
	 */
	boolean authenticate(String username, String password, String errorMessage) throws Exception;

	boolean isAuthenticated();

	void logout();

	/**
	 * Fires when the authentication status changes.  Passes true if the user is now authenticated.
	 *
	 * @return The signal to use in order to react to an authentication status change.
	 */
	Signal<Boolean> getAuthenticationChangedSignal();
}
