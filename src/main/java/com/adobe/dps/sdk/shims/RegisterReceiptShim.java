/*
 * Serializes, binds and runs actions on register-receipt operations through inherited behaviour.
 * Its query always answers SUCCESS false, so receipts are reachable only through IPC ids handed
 * out when they are serialized.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.dpspub.engage.android.library.operation.RegisterReceipt;

public class RegisterReceiptShim extends OperationShim<RegisterReceipt>
{
    public static String getName()
    {
        return "RegisterReceipt";
    }

    public RegisterReceiptShim(ViewerSdkService.SdkBinder binder)
    {
        super(binder);
    }


    public Bundle query(Bundle queryArguments)
    {
        // We don't currently provide query support for receipts
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }
}
