/*
 * Declares one call that turns a username and password into a SignIn.
 */
package com.adobe.dpspub.engage.android.auth;

import com.adobe.dpspub.engage.android.library.operation.SignIn;

public interface ISignInHandler
{
	SignIn signIn(String username, String password);
}
