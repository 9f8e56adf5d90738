/*
 * Answers an SDK client's query for FolioDownload operations. The binder builds a query on the
 * FolioDownload DAO from the arguments, and each stored operation found goes through the
 * objectToBundle inherited from OperationShim. Everything else a client can call comes from
 * OperationShim; this class adds only the query and its name.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.operation.FolioDownload;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Serializes FolioDownload operations. Its query lists the ones the database holds: an
 * operation is stored while it runs and removed when it ends.
 */
public class FolioDownloadShim extends OperationShim<FolioDownload>
{
    /**
     * Equals FolioDownload's simple name, the key FolioShim uses to find the shim for a folio's
     * running download.
     */
    public static String getName()
    {
        return "FolioDownload";
    }


    public FolioDownloadShim(ViewerSdkService.SdkBinder binder)
    {
        super(binder);
    }


    public Bundle query(Bundle queryArguments)
    {
        Bundle b = new Bundle();
        ArrayList<Bundle> outputList = new ArrayList<Bundle>();
        try
        {
            for (FolioDownload operation : _binder.createQueryBuilder(FolioDownload.getDao(), queryArguments).query())
            {
                outputList.add(objectToBundle(operation));
            }
            // SUCCESS stays true when no row matches; RESULTS is then empty.
            b.putBoolean("SUCCESS", true);
            b.putParcelableArrayList("RESULTS", outputList);
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.SDK, e, "Failed to query FolioDownload operations");
            // On a database error the answer has no RESULTS key.
            b.putBoolean("SUCCESS", false);
        }
        return b;
    }
}
