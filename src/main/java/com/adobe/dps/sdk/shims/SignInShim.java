/*
 * Serves sign-in operations through the inherited bind, action and serialization. Its query always
 * answers unsupported, so the combined OperationShim query adds no sign-in results.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.dpspub.engage.android.library.operation.SignIn;

public class SignInShim extends OperationShim<SignIn>
{
    public static String getName()
    {
        return "SignIn";
    }


    public SignInShim(ViewerSdkService.SdkBinder binder)
    {
        super(binder);
    }


    public Bundle query(Bundle queryArguments)
    {
        // No query support on this type at present
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }

}
