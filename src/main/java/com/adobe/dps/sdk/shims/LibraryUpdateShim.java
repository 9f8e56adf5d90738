/*
 * Exposes the library model's running library update to SDK clients. Its query always reports
 * SUCCESS and returns a RESULTS list with at most one entry: the current state-changing operation,
 * but only when it is a LibraryUpdate. That entry is built by the inherited objectToBundle, which
 * also registers an IPC id for the update, so later bind, unbind and action calls can find it.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.LibraryUpdate;

import java.util.ArrayList;

public class LibraryUpdateShim extends OperationShim<LibraryUpdate>
{
    private LibraryModel _libraryModel;


    public static String getName()
    {
        return "LibraryUpdate";
    }

    public LibraryUpdateShim(ViewerSdkService.SdkBinder binder, LibraryModel libraryModel)
    {
        super(binder);
        _libraryModel = libraryModel;
    }


    public Bundle query(Bundle queryArguments)
    {
        // We override query to have custom query support for LibraryUpdate operations
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", true);

        // We get the current library update here
        ArrayList<Bundle> outputList = new ArrayList<Bundle>(1);
        // Any other operation type, or none at all, leaves the list empty while SUCCESS stays
        // true. For example, a sign-in in progress yields zero results rather than a failure.
        if (_libraryModel.getCurrentStateChangingOperation() instanceof LibraryUpdate)
        {
            outputList.add(objectToBundle((LibraryUpdate) _libraryModel.getCurrentStateChangingOperation()));
        }
        b.putParcelableArrayList("RESULTS", outputList);
        return b;
    }

}
