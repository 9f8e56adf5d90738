package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.sdk.IBindingListener;
import com.adobe.dpspub.engage.android.ViewerException;

/**
 * Stateless shim used by other shims to embed errors in their bundles. Query, bind, unbind and
 * action always report SUCCESS false.
 */
public class ThrowableShim implements SdkShim<Throwable>
{
    public static String getName()
    {
        return "Throwable";
    }


    public ThrowableShim()
    {
    }


    @Override
    public Bundle query(Bundle queryArguments)
    {
        // Currently no query support for this type
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }


    @Override
    public Bundle bind(String id, IBindingListener listener)
    {
        // This class is not bindable, so this function is unsupported
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }


    @Override
    public Bundle unbind(String id, IBindingListener listener)
    {
        // This class is not bindable, so this function is unsupported
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }


    @Override
    public Bundle action(String id, String actionName, Bundle actionArguments)
    {
        // This class has no supported actions, this function is unsupported
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }

    @Override
    public Bundle objectToBundle(Throwable object)
    {
        // This only serializes the object with respect to the SDK/remote API
        // Only ViewerException instances are serialized, anything else yields null
        Bundle b = null;
        // Callers must accept a null result: a null argument and any throwable that is not a
        // ViewerException both give null.
        if (object instanceof ViewerException){
            b = new Bundle();

            String type = object.getClass().getSimpleName();
            b.putString("TYPE", type);

            // code is the numeric value of the error code. userFacingError is sent apart from
            // message, which can differ from it.
            b.putInt("code", ((ViewerException)object).getErrorCode().getCode());
            b.putString("message", object.getMessage());
            b.putString("userFacingError", ((ViewerException)object).getUserFacingErrorMessage());
        }
        return b;
    }

}
