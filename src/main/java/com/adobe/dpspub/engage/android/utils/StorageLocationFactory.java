/*
 * Builds StorageLocation objects, either for a folder on disk or from a volume id and size. For a
 * folder, it turns the IOException from setting up .volumeid or .nomedia into a null result.
 */
package com.adobe.dpspub.engage.android.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageLocationFactory
{
    @Inject
    public StorageLocationFactory()
    {
    }

    StorageLocation createStorageLocation(File file)
    {
        StorageLocation location = null;
        try
        {
            // The constructor may create the folder and write .volumeid and .nomedia files, so
            // this call can touch disk.
            location = new StorageLocation(file);
        }
        catch (IOException e)
        {
            // returns null when the location can't be set up
        }
        // Callers must handle null here, which means the folder's id or marker file could not be
        // written.
        return location;
    }

    StorageLocation createStorageLocation(String volumeId, long totalBytes)
    {
        // This never returns null and does no disk work.
        return new StorageLocation(volumeId, totalBytes);
    }
}
