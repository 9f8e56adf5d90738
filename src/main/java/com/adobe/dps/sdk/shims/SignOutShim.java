/*
 * Serves sign-out operations through the inherited bind, action and serialization. Its query
 * always answers SUCCESS false, so sign-outs are reached only through IPC ids handed out when they
 * are serialized.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.dpspub.engage.android.library.operation.SignOut;

public class SignOutShim extends OperationShim<SignOut>
{
    public static String getName()
    {
        return "SignOut";
    }


    public SignOutShim(ViewerSdkService.SdkBinder binder)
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
